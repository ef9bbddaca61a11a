/*
 * Stand-in for Google Play services' OAuth token calls (the sign-in service is not rebuilt). The
 * token comes from the auth server: a POST of account and scope to {server}/oauth2/token, server
 * being the syvitia.server.url setting or https://accounts.google.example. It answers
 * {"token":"..."}; {"error":"NeedPermission"} while the user has not agreed to the scope, thrown as
 * a UserRecoverableAuthException carrying the consent screen; any other error thrown as a
 * GoogleAuthException. Tokens are kept per account and scope until invalidateToken.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleAuthUtil {
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private GoogleAuthUtil() {
    }

    /**
     * This stub has no main-thread check, unlike Play services, which throws IllegalStateException
     * when getToken runs on the main thread. Here the caller instead blocks on the HTTP POST.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String key = accountName + "\n" + scope;
        String token = tokens.get(key);
        if (token != null) {
            return token;
        }
        JSONObject reply = post("account=" + URLEncoder.encode(String.valueOf(accountName), "UTF-8")
                + "&scope=" + URLEncoder.encode(scope, "UTF-8"));
        String error = reply.optString("error");
        if ("NeedPermission".equals(error)) {
            throw new UserRecoverableAuthException(error, new Intent(ACTION_CONSENT)
                    .putExtra("account", accountName).putExtra("scope", scope));
        }
        if (!error.isEmpty()) {
            throw new GoogleAuthException(error);
        }
        token = reply.optString("token");
        tokens.put(key, token);
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        tokens.values().remove(token);
    }

    private static JSONObject post(String form) throws IOException {
        String server = System.getProperty("syvitia.server.url", "https://accounts.google.example");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/oauth2/token").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("auth server answered " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("unreadable auth server answer", e);
        } finally {
            connection.disconnect();
        }
    }
}
