/*
 * Stand-in for Google Play services' auth error that the user can resolve (the sign-in service is
 * not rebuilt): it carries the intent of the consent screen to start for a result.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return new Intent(intent);
    }
}
