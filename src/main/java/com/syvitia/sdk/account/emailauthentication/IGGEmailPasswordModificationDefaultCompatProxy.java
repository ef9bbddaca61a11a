/*
 * Reads each value fresh on every call, so the pages follow the current session, the SDK game id
 * and the locale.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;

import java.util.Locale;

/**
 * Default values for the password pages: the current session's access key ("" without a session),
 * the SDK's game id and the device language.
 */
public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {

    @Override
    public String getAccessKey() {
        IGGSession session = IGGSession.currentSession;
        // Without a session the empty string is returned instead of null.
        return session == null ? "" : session.getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDK.sharedInstance().getGameId();
    }

    @Override
    public String getLang() {
        // The lowercase language code, for example "en".
        return Locale.getDefault().getLanguage();
    }
}
