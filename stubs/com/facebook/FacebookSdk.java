/*
 * Stand-in for the Facebook SDK's set-up call (the Facebook sign-in service is not rebuilt): it
 * keeps the application context; login and Graph calls refuse to run before it.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /** Throws as the real SDK does when it is used before sdkInitialize. */
    public static void checkInitialized() {
        if (!isInitialized()) {
            // The real SDK throws FacebookSdkNotInitializedException, a subclass of
            // FacebookException; this stub throws the base class.
            throw new FacebookException("The Facebook SDK has not been initialized, call FacebookSdk.sdkInitialize first");
        }
    }
}
