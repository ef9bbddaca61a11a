/*
 * Passes each token request straight to the current session's requestSSOTokenForWeb, so the
 * listener gets whatever that session reports.
 */
package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.account.IGGSession;

/**
 * Default source of the web SSO token for modules that open the game's web pages: the token of
 * the current session, cached while valid.
 */
public class IGGSSOTokenDefaultCompatProxy {

    public void requestSSOToken(IGGSession.IGGRequestSSOTokenForWebListener listener) {
        IGGSession.currentSession.requestSSOTokenForWeb(listener);
    }
}
