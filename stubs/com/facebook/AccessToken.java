/*
 * Stand-in for the Facebook SDK's access token (the Facebook sign-in service is not rebuilt): the
 * token a login returned, with its expiry; the current one is kept until logout.
 */
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;
    private final String token;
    private final long expiresAtMillis;

    public AccessToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Kept only in memory here; the real SDK also caches the token and broadcasts the change.
        current = token;
    }
}
