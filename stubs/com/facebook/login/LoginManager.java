/*
 * Stand-in for the Facebook SDK's login manager (the Facebook sign-in service is not rebuilt). A
 * login starts the intent ACTION_LOGIN (extra "permissions") for the result code REQUEST_CODE,
 * answered by whatever handles it: RESULT_OK with the extras "access_token" and "expires_in"
 * (seconds) is a login, RESULT_OK with "error" or without a token a failure, anything else a
 * cancel. The result reaches the registered callback only through CallbackManager.onActivityResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /**
     * The real SDK takes its login request code from its own callback manager's offsets, not from
     * this value.
     */
    public static final int REQUEST_CODE = 4642;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (data.getStringExtra("access_token") == null) {
                    callback.onError(new FacebookException("The login returned no access token"));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                            System.currentTimeMillis() + data.getLongExtra("expires_in", 3600) * 1000);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.checkInitialized();
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra("permissions", permissions.toArray(new String[0])), REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared here; the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
