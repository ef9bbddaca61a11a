/*
 * Obtains a Google OAuth2 token for the account email passed in the "account" extra and returns it
 * to the calling activity through setResult, then finishes. onCreate starts getGooleAccountToken
 * on a new thread. That method fetches the token with the profile and email scopes, then
 * invalidates it in GoogleAuthUtil's cache so the next request fetches a fresh one. If user
 * consent is needed, the exception's intent is launched with REQUEST_AUTHORIZATION, and
 * onActivityResult retries on RESULT_OK or finishes on RESULT_CANCELED.
 */
package com.GALRIVIK.unitylib.manageraccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

public class GoogleAccountTokenActivity extends Activity {
    private static final String TAG = "getGooleAccountToken";
    /**
     * Tags the consent screen launched from the catch block; onActivityResult only acts on this
     * code.
     */
    public static final int REQUEST_AUTHORIZATION = 2;
    String emailSelected;
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        emailSelected = intent.getStringExtra("account");
        Log.e(TAG, "emailSelected"+emailSelected);
        getGooleAccountToken();
    }

    private void getGooleAccountToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = "";
                Log.e(TAG, "getGooleAccountToken");
                try {
                    Log.i(TAG, "email:" + emailSelected);
                    token = GoogleAuthUtil.getToken(GoogleAccountTokenActivity.this, emailSelected, "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
                    Log.i(TAG, "get google play account token");
                    // Invalidation only clears the cached copy; the token string already held is
                    // still returned to the caller below.
                    GoogleAuthUtil.invalidateToken(GoogleAccountTokenActivity.this, token);
                    Log.i(TAG, "GoogleAuthUtil.invalidateToken");

                } catch (UserRecoverableAuthException e) {
                    Intent intent = e.getIntent();
                    startActivityForResult(intent, REQUEST_AUTHORIZATION);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any non-recoverable failure is reported as errorCode "1" with an empty
                    // token.
                    returnErrorCode("1","");
                    return;
                }

                Log.e(TAG, "GoogleAuthUtil.getGooleAccountToken: " + (TextUtils.isEmpty(token) ? "empty" : "received"));
                // getToken can return an empty string without throwing, so emptiness is checked
                // separately and also maps to "1".
                if (!TextUtils.isEmpty(token)) {
                    returnErrorCode("0",token);
                }else{
                    returnErrorCode("1","");
                }

            }
        }).start();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                getGooleAccountToken();
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }
    /**
     * The result code is always RESULT_OK, so the caller must read "errorCode" ("0" success, "1"
     * failure). Both values travel as extras on the same Intent.
     */
    private void returnErrorCode(String errorCode,String token) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("errorCode", errorCode);
        mIntent.putExtra("token", token);
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        GoogleAccountTokenActivity.this.finish();
    }
}
