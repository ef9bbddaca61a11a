/*
 * Stand-in for Google Play services' auth error (the sign-in service is not rebuilt): the auth
 * server refused the token request.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
