/*
 * Builds a token either from a server reply or from its own persisted JSON, and writes that JSON
 * back out. isValid decides whether a stored token can still be used.
 */
package com.syvitia.sdk.account.ssotoken;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-sign-on token for the web pages, issued for one access key. The server gives the token
 * ({@code sso_token}) and its lifetime in seconds ({@code lifecycle}); the expiry is kept as an
 * absolute time so that the persisted copy stays meaningful.
 */
public class IGGSSOToken {

    private static final String KEY_ACCESS_KEY = "accessKey";
    private static final String KEY_SSO_TOKEN = "ssoToken";
    private static final String KEY_EXPIRES_AT = "expiresAt";

    private String accessKey;
    private String ssoToken;
    /** Expiry in ms since the epoch. */
    private long expiresAt;

    public static IGGSSOToken createFormJson(String accessKey, JSONObject data) throws JSONException {
        IGGSSOToken token = new IGGSSOToken();
        token.accessKey = accessKey;
        // Both reply fields are required; if one is missing the method throws and no token is
        // returned.
        token.ssoToken = data.getString("sso_token");
        // lifecycle is in seconds: a lifecycle of 3600 sets expiresAt to now plus 3,600,000 ms.
        token.expiresAt = System.currentTimeMillis() + data.getLong("lifecycle") * 1000;
        return token;
    }

    /**
     * Reads the form written by {@link #toPersistenceJson()}. Unreadable text gives an invalid
     * token, so a new one is requested.
     */
    public static IGGSSOToken createFormPersistenceJson(String json) {
        IGGSSOToken token = new IGGSSOToken();
        try {
            JSONObject jsonObject = new JSONObject(json);
            token.accessKey = jsonObject.optString(KEY_ACCESS_KEY);
            token.ssoToken = jsonObject.optString(KEY_SSO_TOKEN);
            // Missing keys give "" and 0, which isValid treats as invalid.
            token.expiresAt = jsonObject.optLong(KEY_EXPIRES_AT);
        } catch (JSONException e) {
            // Only parsing the text can fail here, so expiresAt stays 0 and the token is invalid
            // on two counts.
            token.ssoToken = "";
        }
        return token;
    }

    public String toPersistenceJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ACCESS_KEY, accessKey);
            jsonObject.put(KEY_SSO_TOKEN, ssoToken);
            jsonObject.put(KEY_EXPIRES_AT, expiresAt);
        } catch (JSONException e) {
            // The empty string written on failure reads back as an invalid token.
            return "";
        }
        return jsonObject.toString();
    }

    public boolean isValid() {
        // Expiry is exclusive: at exactly expiresAt the token is no longer valid.
        return !TextUtils.isEmpty(ssoToken) && System.currentTimeMillis() < expiresAt;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
