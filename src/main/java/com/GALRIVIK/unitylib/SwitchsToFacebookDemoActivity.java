/*
 * Runs a Facebook login for a calling activity and reports the outcome through the activity
 * result. onCreate reads the "bind" extra to choose LOGIN or BIND, registers one login callback
 * and starts the login; Android delivers the outcome through onActivityResult to callbackManager.
 * On success a Graph "me" request fetches id, name and email. When that reply succeeds, the token,
 * id and email are saved to local storage and the Facebook session is logged out. The token is
 * then returned for LOGIN, or the account is bound through bindByFacebookAccount for BIND. Every
 * path except cancel ends in returnErrorCode, which sets the result and finishes.
 */
package com.GALRIVIK.unitylib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LocalStorage;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONObject;

public class SwitchsToFacebookDemoActivity extends BaseActivity {
    /**
     * LOGIN returns the Facebook token to the caller; BIND links the Facebook account to the SDK
     * account.
     */
    private enum OperateType {
        LOGIN, BIND;
    }

    private static String TAG = "Unity";

    /**
     * Created once per activity instance and fed from onActivityResult; without that forwarding,
     * the login callback would never run.
     */
    private CallbackManager callbackManager;

    private Toast toast = null;

    /**
     * Read inside the Graph callback to pick between returning the token and binding.
     */
    private OperateType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // The "bind" extra holds the operation name; only the exact value "LOGIN" means login, and
        // any other value means bind.
        String operation = data.getString("bind");

        FacebookSdk.sdkInitialize(getApplicationContext());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    final String facebookToken = loginResult.getAccessToken().getToken();
                    Log.e(TAG, "token received");
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    try {
                                        // A Graph error reports code "1" with an empty token.
                                        if (response.getError() != null) {
                                            Log.e(TAG, "getErrorMessage: "
                                                    + response.getError().getErrorMessage());
                                            returnErrorCode("1","");
                                        } else {
                                            // Only an HTTP 200 Graph reply stores the account.
                                            if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                                Log.e(TAG,object.toString());
                                                String id = getId(object);
                                                String name = getName(object);
                                                String email = getEmail(object);
                                                LocalStorage storage = new LocalStorage(IGGSDK
                                                        .sharedInstance().getApplication(), "FACEBOOK_ACCOUNT_FILE");
                                                storage.writeString("facebook_token",facebookToken);
                                                storage.writeString("facebook_user_id",id);
                                                storage.writeString("facebook_email",email);

                                                // The Facebook session is logged out once the token
                                                // is saved, so the next run starts a fresh login.
                                                LoginManager.getInstance().logOut();
                                                Log.e(TAG,"Facebook Login Type: " + type);
                                                if(type == OperateType.BIND) {
                                                    IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile = new IGGThirdPartyAuthorizationProfile();
                                                    thirdPartyAuthorizationProfile.setPlatform("facebook");
                                                    thirdPartyAuthorizationProfile.setToken(facebookToken);
                                                    bindByFacebookAccount(thirdPartyAuthorizationProfile);
                                                }else if(type == OperateType.LOGIN){
                                                    returnErrorCode("0",facebookToken);
                                                }
                                            }
                                        }
                                    } catch (Exception je) {
                                        je.printStackTrace();
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Limits the Graph reply to the three fields the getters below read.
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();

                }

                @Override
                public void onCancel() {
                    // Cancel finishes without calling setResult, so the caller receives
                    // RESULT_CANCELED and no extras.
                    finish();
                }

                @Override
                public void onError(FacebookException e) {
                    returnErrorCode("1","");
                    Log.e(TAG, "e: " + e);
                }

            });
        }
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

        // type is assigned after login starts, which still precedes the result because that result
        // only arrives through onActivityResult after onCreate returns.
        if(operation.equals("LOGIN")){
            type = OperateType.LOGIN;
        }else {
            type = OperateType.BIND;
        }
    }

    /**
     * Like getName and getEmail, it returns "" when the key is missing or unreadable, so a reply
     * without an email stores an empty string.
     */
    private String getId(JSONObject object) {
        try {
            Log.e(TAG, "id: " + object.getString("id"));
            return object.getString("id");
        } catch (Exception e) {
            return "";
        }
    }

    private String getName(JSONObject object) {
        try {
            Log.e(TAG, "name: " + object.getString("name"));
            return object.getString("name");
        } catch (Exception e) {
            return "";
        }
    }

    private String getEmail(JSONObject object) {
        try {
            Log.e(TAG, "email: " + object.getString("email"));
            return object.getString("email");
        } catch (Exception e) {
            return "";
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sets LOGIN and logs out, then starts a login only when no unexpired current token remains;
     * otherwise it only logs.
     */
    private void loginFacebook() {
        type = OperateType.LOGIN;
        LoginManager.getInstance().logOut();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null || accessToken.isExpired()) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else {
            Log.e(TAG, "accessToken still valid");

        }
    }

    private void bindByFacebookAccount(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile) {
        IGGAccountManagementGuideline.sharedInstance().getAccountBindScene(this).getThirdPartyAccountBindingScene()
                .bind(thirdPartyAuthorizationProfile, new IGGThirdPartyAccountBindingScene.IGGThirdPartyAccountBindListener() {

                    @Override
                    public void onComplete(IGGException e, String igg_id) {
                        Log.e(TAG, "bindByFacebookAccount");
                        // An error that still carries an id returns code "2" with that id as the
                        // token. An error with an empty id returns "1", and success returns "0".
                        if (e.isOccurred() && !igg_id.equals("")) {
                            Log.e(TAG, "Link Failed, IGG ID:" + igg_id);
                            returnErrorCode("2",igg_id);
                        } else if (e.isOccurred()) {
                            Log.e(TAG, getResources().getString(com.syvitia.sdk.R.string.Common_Prompt_Failed) +
                                    " error code: " + e.getReadableUniqueCode() + " " + e.getUnderlyingException().getCode());

                            returnErrorCode("1","");
                        } else {
                            returnErrorCode("0","");
                        }
                    }
                });
    }

    /**
     * Codes used here are "0" for success, "1" for failure and "2" for a bind failure with an id.
     * The result code is RESULT_OK in every case, so callers must read "errorCode" and "token"
     * from the extras.
     */
    private void returnErrorCode(String errorCode,String token) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putString("errorCode", errorCode);
        b.putString("token", token);
        i.putExtras(b);
        this.setResult(RESULT_OK, i);
        finish();
    }
}
