/*
 * Two-valued choice of where a passport flow is shown.
 */
package com.syvitia.sdk.account.iggpassport.bean;

/**
 * Where the passport pages run: in the SDK's web view (Browser) or in the game assistant app (Native).
 */
public enum IGGPassportLoginBehavior {
    IGGPassportLoginBehaviorBrowser,
    IGGPassportLoginBehaviorNative
}
