/*
 * Hands out bind-scene objects from a single instance that is created on first use. Each call
 * builds a fresh bind-scene object, which in turn builds a fresh third-party binding scene. None
 * of these objects hold state, so callers may keep them or drop them freely.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.app.Activity;

import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;

/**
 * Entry point of the account-management scenes a game screen can run.
 */
public class IGGAccountManagementGuideline {

    private static IGGAccountManagementGuideline instance;

    /**
     * Synchronized, so two threads calling it for the first time at once still share one instance.
     */
    public static synchronized IGGAccountManagementGuideline sharedInstance() {
        if (instance == null) {
            instance = new IGGAccountManagementGuideline();
        }
        return instance;
    }

    /**
     * @param activity the screen the binding runs from; the binding itself needs no UI
     */
    public IGGAccountBindScene getAccountBindScene(Activity activity) {
        return new IGGAccountBindScene();
    }

    /**
     * The binding scenes available from one screen.
     */
    public static class IGGAccountBindScene {

        public IGGThirdPartyAccountBindingScene getThirdPartyAccountBindingScene() {
            return new IGGThirdPartyAccountBindingScene();
        }
    }
}
