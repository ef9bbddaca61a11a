/*
 * Wraps the account service's UMS paths (member info, access-token check, bound profiles,
 * third-party, email and phone binding, and app auth codes) as asynchronous calls that report only
 * through listener callbacks. Every method follows one pattern: it fills a string map of
 * parameters, builds an IGGServiceRequest for a UMS path via ServiceUrlBuilder, attaches a finish
 * listener, and hands the request to a fresh IGGServiceCall built from the IGGSDK singleton's
 * application, game id and secret key. The finish listener first maps a local request error
 * through an IGGErrorCodeMaps table. Otherwise it parses the JSON envelope and branches on
 * error.code, where 0 means success. Other codes become an IGGException wrapping the server code,
 * parse failures wrap "5001", and code 910 is also routed to the listener's SessionErrorListener
 * callback through handleErrorCode.
 */
package com.syvitia.sdk.account.session;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.ServiceUrlBuilder;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields. Every call builds its own map, request and IGGServiceCall, so calls
 * share nothing but TAG and the IGGSDK singleton.
 */
public class SessionService {

    /**
     * Log tag used by every method and by the anonymous finish listeners they create.
     */
    private static final String TAG = "IGGSessionService";

    // ------------------- public API ------------------------------------------------------------
    public void getAccountInfo(String accessToken, final AccountInfoListener accountInfoListener) {
        // The token goes into the GET query. A null token is stored in the map as is, because
        // nothing here checks it and HashMap accepts null values.
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", accessToken);

        // The finish listener is only captured here. It runs after IGGServiceCall completes, so
        // this method returns nothing and its whole result arrives later through
        // accountInfoListener.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member"))
                .heads(null)
                .parameters(queryParams)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        // Logs the full raw body before any checks, so it is logged even when the
                        // listener is null or parsing later fails.
                        LogUtils.i(TAG, "(member)rawResponse:" + response);

                        // The null check sits inside the callback, so a null listener does not
                        // stop the request from being sent; the response is only logged and then
                        // dropped.
                        if (accountInfoListener == null) {
                            LogUtils.w(TAG, "unset IGGAccountInfoListener!");
                            return;
                        }
                        // error is dereferenced without a null check, so this path expects the
                        // request layer to always pass an IGGException and to report failure
                        // through isOccurred.
                        if (error.isOccurred()) {
                            // Gets an error of local layer, returns an error code of IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP
                            accountInfoListener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101"), null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                // A missing "error" object or a non-integer "code" throws
                                // JSONException, exactly like malformed text, and ends in the
                                // catch below.
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    // data must be a JSON object and is passed on as re-serialized
                                    // text. If it is missing, JSON null or an array, getJSONObject
                                    // throws and the parse-error path runs instead.
                                    String data = result.getJSONObject("data").toString();
                                    accountInfoListener.onComplete(IGGException.noneException(), data);
                                } else {
                                    // Worked case: for {"error":{"code":910}}, handleErrorCode
                                    // first fires onSessionError(910), and then the next line
                                    // still calls onComplete with "112104" wrapping "910". The
                                    // listener therefore gets both callbacks, in that order. Any
                                    // other non-zero code skips onSessionError and only reaches
                                    // onComplete.
                                    handleErrorCode(accountInfoListener, errorCode);

                                    // The server's numeric code is kept as a string in the
                                    // underlying exception so callers can read it back. This
                                    // server-error path passes "20" as the second argument, while
                                    // the parse path below passes "10".
                                    accountInfoListener.onComplete(IGGException.exception("112104", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // No server code could be read here, so a fixed underlying code
                                // "5001" is reported and data is null.
                                accountInfoListener.onComplete(IGGException.exception("112105", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                }).build();

        // A new IGGServiceCall is built for every request from the singleton's values as they are
        // at call time. The method returns right after this call.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Verify access token.
     *
     * @param accessToken
     * @param verifyResultListener
     */
    public void verifyAccessToken(String accessToken,
                                  final VerifyAccessTokenListener verifyResultListener) {
        // Same GET shape as getAccountInfo but for /client/access_token, and only the token is
        // sent.
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", accessToken);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token"))
                .heads(null)
                .parameters(queryParams)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException arg0, String arg1) {
                        // arg0 is the request-layer error and arg1 the raw body, the same roles as
                        // error and response in the other callbacks.
                        LogUtils.i(TAG, "(access_token)rawResponse:" + arg1);

                        if (verifyResultListener == null) {
                            LogUtils.w(TAG, "unset IGGVerifyAccessKeyListener!");
                            return;
                        }
                        // A local failure reports isValid false and null data, with the code
                        // mapped through the verify-access-key table and "111901" passed as the
                        // last argument.
                        if (arg0.isOccurred()) {
                            // Gets an error of local layer, returns an error code of IGGErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP
                            verifyResultListener.onComplete(IGGException.createException(arg0, IGGErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, "111901"), false, null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(arg1);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    String data = result.getJSONObject("data").toString();
                                    // This is the only branch that passes isValid true; every
                                    // other path passes false with null data.
                                    verifyResultListener.onComplete(IGGException.noneException(), true, data);
                                } else if (errorCode == 910) {
                                    // Unlike the other methods, code 910 here goes only to
                                    // onSessionError and onComplete is not called for it, so for
                                    // this code the caller hears only through the session-error
                                    // callback.
                                    handleErrorCode(verifyResultListener, errorCode);
                                } else {
                                    // Any other non-zero code, for example 5, gives "111904"
                                    // wrapping "5", with isValid false.
                                    verifyResultListener.onComplete(IGGException.exception("111904", "20").underlyingException(IGGException.exception("" + errorCode)), false, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Malformed JSON or a missing error/data object gives "111905"
                                // wrapping "5001".
                                verifyResultListener.onComplete(IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001")), false, null);
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Check if profile of a given platform type is bound to the current IGGID.<br>
     * See {@link #bindThirdPartyAccount(String, IGGThirdPartyAuthorizationProfile, BindPlatformListener) bindThirdPartyAccount} for more information.
     *
     * @param accessToken
     * @param platform
     * @param resultListener
     */
    public void getBoundMembers(String accessToken,
                                String platform,
                                final CheckBoundListener resultListener) {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", accessToken);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves out the type filter and
        // the request carries only the token.
        if (!TextUtils.isEmpty(platform)) {
            queryParams.put("type", platform);
        }

        // GET to /client/member/binding. The optional type filter travels with the token in the
        // same parameter map.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/binding"))
                .heads(null)
                .parameters(queryParams)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        LogUtils.i(TAG, "(member/binding)rawResponse:" + response);
                        if (resultListener == null) {
                            LogUtils.w(TAG, "unset CheckBoundResultListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            // Gets an error of local layer, returns an error code of IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP
                            resultListener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP, "111501"), null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    // The list starts empty, so a success without data still gives
                                    // the listener an empty list and never null.
                                    List<String> data = new ArrayList<>();
                                    // isNull is true both when data is absent and when it is JSON
                                    // null, and either case ends in the empty list. Any other
                                    // non-array value makes getJSONArray throw.
                                    if (!result.isNull("data")) {
                                        JSONArray dataArray = result.getJSONArray("data");
                                        int size = dataArray.length();
                                        for (int i = 0; i < size; i++) {
                                            // Each element must be a JSON object; a string or
                                            // number element throws and the whole call reports the
                                            // parse error, discarding entries already collected.
                                            // Example: data [{}, {}] gives a two-item list of "{}"
                                            // strings in server order.
                                            String profileStr = dataArray.getJSONObject(i).toString();
                                            data.add(profileStr);
                                        }
                                    }
                                    resultListener.onComplete(IGGException.noneException(), data);
                                } else {
                                    // A 910 triggers onSessionError first, and then onComplete
                                    // still reports "111504" with a null list.
                                    handleErrorCode(resultListener, errorCode);
                                    resultListener.onComplete(IGGException.exception("111504", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // On any parse failure the listener gets null, not a partial list.
                                resultListener.onComplete(IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Bind third party profile to the current IGGID.
     *
     * @param accessToken
     * @param authorizationProfile object to be bound
     * @param bindResultListener
     */
    public void bindThirdPartyAccount(String accessToken,
                                      IGGThirdPartyAuthorizationProfile authorizationProfile,
                                      final BindPlatformListener bindResultListener) {
        // These parameters go with a POST request, unlike the GET methods above.
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("access_token", accessToken);
        // authorizationProfile is dereferenced at once, so a null profile throws
        // NullPointerException here before any request is built or the listener is touched.
        bodyParams.put("platform_token", authorizationProfile.toJson());
        bodyParams.put("type", authorizationProfile.getPlatform());

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
                .heads(null)
                .parameters(bodyParams)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        // The raw body is logged before the listener check, including any
                        // bound_iggid it carries.
                        LogUtils.i(TAG, "(binding/platform)rawResponse:" + response);
                        if (bindResultListener == null) {
                            LogUtils.w(TAG, "unset BindResultListener!");
                            return;
                        }
                        // Failure paths pass "" as boundIGGID, except code 12204, which passes the
                        // server value. Success passes null, so "" marks an ordinary failure.
                        if (error.isOccurred()) {
                            // Gets an error of local layer, returns an error code of IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP
                            bindResultListener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "111406"), "", null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    // IGGUserBindingProfile.create receives the whole response
                                    // envelope, error object included, not just its data part.
                                    bindResultListener.onComplete(IGGException.noneException(), null, IGGUserBindingProfile.create(result));
                                } else if (errorCode == 12204) {
                                    // a/c already bound with another user
                                    String data = result.getJSONObject("data").getString("bound_iggid");
                                    // For 12204 the bound_iggid from data becomes boundIGGID under
                                    // the distinct code "111411", and handleErrorCode is skipped.
                                    // If data or bound_iggid is missing, the lookup throws and the
                                    // parse path reports "111410" instead.
                                    bindResultListener.onComplete(IGGException.exception("111411", "20").underlyingException(IGGException.exception("" + errorCode)), data, null);
                                } else {
                                    // Only 910 reaches onSessionError, and onComplete follows with
                                    // "111409" and "" as boundIGGID.
                                    handleErrorCode(bindResultListener, errorCode);
                                    bindResultListener.onComplete(IGGException.exception("111409", "20").underlyingException(IGGException.exception("" + errorCode)), "", null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // A parse failure also passes "" as boundIGGID and a null profile.
                                bindResultListener.onComplete(IGGException.exception("111410", "10").underlyingException(IGGException.exception("5001")), "", null);
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }


    /**
     * Bind email to the current IGGID.
     *
     * @param accessToken
     * @param email
     * @param pwdEmailBinding will be hashed before being sent to server
     * @param bindResultListener
     */
    public void bindEmailWithPassword(String accessToken,
                                      String email,
                                      String pwdEmailBinding,
                                      final BindEmailListener bindResultListener) {
        // POST body for /client/email/binding; the password is added only after hashing below.
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("access_token", accessToken);
        bodyParams.put("email", email);

        //	Hash the password
        MD5 md5 = new MD5();
        // getMD5ofStr receives the raw password and only its result goes into the map, so the
        // plain password is not among the request parameters here.
        String hashPassword = md5.getMD5ofStr(pwdEmailBinding);
        bodyParams.put("password", hashPassword);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding"))
                .heads(null)
                .parameters(bodyParams)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        LogUtils.i(TAG, "(email/binding)rawResponse:" + response);
                        if (bindResultListener == null) {
                            LogUtils.w(TAG, "unset IGGBindEmailListener!");
                            return;
                        }
                        // A local failure reports isBound false and a null email, with the code
                        // mapped through the email-password table.
                        if (error.isOccurred()) {
                            bindResultListener.onBind(IGGException.createException(error, IGGErrorCodeMaps.EMAIL_BIND_WITH_PASSWORD_CODE_MAP, "111605"), false, null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    JSONObject data = result.getJSONObject("data");
                                    // On success the email handed back is bound_email from the
                                    // response, not the email argument passed in; a missing
                                    // bound_email throws into the parse path.
                                    String email = data.getString("bound_email");
                                    bindResultListener.onBind(IGGException.noneException(), true, email);
                                } else {
                                    // A 910 fires onSessionError and then onBind with "111608" and
                                    // isBound false.
                                    handleErrorCode(bindResultListener, errorCode);
                                    bindResultListener.onBind(IGGException.exception("111608", "20").underlyingException(IGGException.exception("" + errorCode)), false, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // A parse failure reports "111609" wrapping "5001", again with
                                // isBound false.
                                bindResultListener.onBind(IGGException.exception("111609", "10").underlyingException(IGGException.exception("5001")), false, null);
                            }
                        }
                    }
                }).build();

        // Same per-call IGGServiceCall construction as the other methods, split over several
        // lines.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(),
                IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Bind a new email to the current IGGID with verification code.
     *
     * @param accessToken
     * @param email
     * @param pwdEmailBinding will NOT be hashed before being sent to server
     * @param verificationCode
     * @param bindResultListener
     */
    public void bindEmailWithVerificationCode(String accessToken,
                                              String email,
                                              String pwdEmailBinding,
                                              String verificationCode,
                                              final BindEmailListener bindResultListener) {
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("access_token", accessToken);
        bodyParams.put("email", email);
        bodyParams.put("password", pwdEmailBinding);
        // All four fields go in a single POST to /client/email/new, and nothing here requests or
        // checks the verification code before sending.
        bodyParams.put("verification_code", verificationCode);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/new"))
                .heads(null)
                .parameters(bodyParams)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        // Logged before the null check, so the raw body is recorded even without a
                        // listener.
                        LogUtils.i(TAG, "(email/new)rawResponse:" + response);

                        if (bindResultListener == null) {
                            LogUtils.w(TAG, "unset IGGBindEmailListener!");
                            return;
                        }
                        // A local failure is mapped through the verification-code table with
                        // "111610", separate from the password variant's table.
                        if (error.isOccurred()) {
                            bindResultListener.onBind(IGGException.createException(error, IGGErrorCodeMaps.EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP, "111610"), false, null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    JSONObject data = result.getJSONObject("data");
                                    String email = data.getString("bound_email");
                                    // Same success handling as bindEmailWithPassword: bound_email
                                    // from data is passed with isBound true.
                                    bindResultListener.onBind(IGGException.noneException(), true, email);
                                } else {
                                    handleErrorCode(bindResultListener, errorCode);
                                    // As in the other email method, 910 fires onSessionError
                                    // before this onBind with "111613".
                                    bindResultListener.onBind(IGGException.exception("111613", "20").underlyingException(IGGException.exception("" + errorCode)), false, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // The parse path uses "111614", distinct from the password
                                // variant's "111609", so callers can tell which call failed.
                                bindResultListener.onBind(IGGException.exception("111614", "10").underlyingException(IGGException.exception("5001")), false, null);
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(),
                IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Requests an authorization code for another app using access token.
     *
     * @param accessToken
     * @param weGamersId
     * @param authCodeListener
     */
    public static void requestAuthCodeForApp(String accessToken,
                                             String weGamersId,
                                             final IGGSession.IGGRequestAuthCodeForAppListener authCodeListener) {
        // The method is static, unlike the others, so it runs without an instance and cannot reach
        // handleErrorCode; a 910 from the server is reported only through onComplete.
        HashMap<String, String> queryParams = new HashMap<>();
        // weGamersId is sent under the app_id key together with the token.
        queryParams.put("app_id", weGamersId);
        queryParams.put("access_token", accessToken);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/we_gamers/auth_code"))
                .heads(null)
                .parameters(queryParams)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        // The raw response carries the auth code, so it is not logged
                        LogUtils.i(TAG, "(requestAuthCodeForApp)response received");

                        if (authCodeListener == null) {
                            LogUtils.w(TAG, "unset IGGRequestAuthCodeForAppListener!");
                            return;
                        }

                        // A local failure is mapped through the auth-code table with "113401" and
                        // gives a null code.
                        if (error.isOccurred()) {
                            authCodeListener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.REQUEST_AUTH_CODE_FOR_APP_MAP, "113401"), null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    // Code 0 alone is not enough. A missing or JSON-null auth_code
                                    // is reported with the same "113405" as a parse failure, so
                                    // the listener never receives a success with a null code.
                                    if (!result.getJSONObject("data").isNull("auth_code")) {
                                        // data is looked up a second time here. A missing data
                                        // object already threw at the isNull check above and went
                                        // to the catch.
                                        String appAuth = result.getJSONObject("data").getString("auth_code");
                                        authCodeListener.onComplete(IGGException.noneException(), appAuth);
                                    } else {
                                        LogUtils.e(TAG, "auth_code is null.");
                                        authCodeListener.onComplete(IGGException.exception("113405", "10").underlyingException(IGGException.exception("5001")), null);
                                    }
                                } else {
                                    // Every non-zero code, 910 included, gives "113404" wrapping
                                    // the server code.
                                    authCodeListener.onComplete(IGGException.exception("113404", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // Shares "113405" with the null-auth_code branch, so the two cases
                                // are told apart only by the log line.
                                authCodeListener.onComplete(IGGException.exception("113405", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey())
                .call(request, new IGGCGIServiceLegacyRequest());
    }

    // ------------------- private API -----------------------------------------------------------

    public interface SessionErrorListener {
        /**
         * Receives the raw server code. handleErrorCode only ever calls it with 910, so
         * implementers see no other value through this path.
         */
        void onSessionError(int code);
    }

    // Only error code 910 is forwarded to the listener's session error callback
    private void handleErrorCode(SessionErrorListener createSessionListener, int errorCode) {
        // The listener is not null-checked here; every caller has already returned on a null
        // listener before reaching this point.
        if (errorCode == 910) {
            createSessionListener.onSessionError(errorCode);
        }
    }

    /**
     * Posts phone number and verification code to /client/phone_no/binding. On success the
     * listener gets bound_phone_no; on every failure it gets "" rather than null.
     */
    private void bindPhoneNumber(String accessToken, String phoneNumber, String verificationCode, final BindPhoneListener listener) {
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("access_token", accessToken);
        bodyParams.put("phone_no", phoneNumber);
        bodyParams.put("verification_code", verificationCode);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/binding"))
                .heads(null)
                .parameters(bodyParams)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        LogUtils.i(TAG, "(phone_no/binding)rawResponse:" + response);

                        if (listener == null) {
                            LogUtils.w(TAG, "unset BindResultListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            // A local failure is mapped through the phone-binding table with
                            // "111401".
                            listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.BIND_MOBILE_PHONENUMBER_CODE_MAP, "111401"), "");
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    // A missing data object or bound_phone_no throws, and the
                                    // parse path reports "111405".
                                    String data = result.getJSONObject("data").getString("bound_phone_no");
                                    listener.onComplete(IGGException.noneException(), data);
                                } else {
                                    // A 910 fires onSessionError before onComplete reports
                                    // "111404".
                                    handleErrorCode(listener, errorCode);
                                    listener.onComplete(IGGException.exception("111404", "20").underlyingException(IGGException.exception("" + errorCode)), "");
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("111405", "10").underlyingException(IGGException.exception("5001")), "");
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(),
                IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey())
                .call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Posts only the token and a verification code to /client/phone_no/changing_current. The
     * listener gets just an IGGException and no data; nothing here enforces any order relative to
     * confirmPhoneNumberChange.
     */
    private void changePhoneNumberCurrent(String accessToken, String verificationCode, final ChangePhoneCurrentListener listener) {
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("access_token", accessToken);
        bodyParams.put("verification_code", verificationCode);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_current"))
                .heads(null)
                .parameters(bodyParams)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        LogUtils.i(TAG, "(phone_no/changing_current)rawResponse:" + response);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGChangePhoneNumStepForCurrentListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            // A local failure is mapped through the current-step table with
                            // "112201".
                            listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP, "112201"));
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    // Success carries no payload, so the response data is not read
                                    // at all.
                                    listener.onComplete(IGGException.noneException());
                                } else {
                                    // A 910 fires onSessionError and then onComplete with
                                    // "112204".
                                    handleErrorCode(listener, errorCode);
                                    listener.onComplete(IGGException.exception("112204", "20").underlyingException(IGGException.exception("" + errorCode)));
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("112205", "10").underlyingException(IGGException.exception("5001")));
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(),
                IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey())
                .call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Posts the new phone number with a verification code to /client/phone_no/changing_confirm
     * and, on success, returns the whole data object as JSON text.
     */
    private void confirmPhoneNumberChange(String accessToken, String phoneNumber, String verificationCode, final ChangePhoneConfirmListener listener) {
        HashMap<String, String> bodyParams = new HashMap<>();

        bodyParams.put("access_token", accessToken);
        bodyParams.put("phone_no", phoneNumber);
        bodyParams.put("verification_code", verificationCode);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_confirm"))
                .heads(null)
                .parameters(bodyParams)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        LogUtils.i(TAG, "(phone_no/changing_confirm)rawResponse:" + response);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGChangePhoneNumStepForConfirmListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            // A local failure is mapped through the confirm-step table with
                            // "112301" and gives null data.
                            listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP, "112301"), null);
                        } else {
                            try {
                                JSONObject result = new JSONObject(response);
                                int errorCode = result.getJSONObject("error").getInt("code");
                                if (errorCode == 0) {
                                    // data must be a JSON object; anything else throws into the
                                    // parse path, which reports "112305".
                                    String data = result.getJSONObject("data").toString();
                                    listener.onComplete(IGGException.noneException(), data);
                                } else {
                                    // A 910 fires onSessionError before onComplete reports
                                    // "112304" with null data.
                                    handleErrorCode(listener, errorCode);
                                    listener.onComplete(IGGException.exception("112304", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("112305", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                }).build();

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(),
                IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey())
                .call(request, new IGGCGIServiceLegacyRequest());
    }

    // ------------------- inner interfaces ------------------------------------------------------
    public interface AccountInfoListener extends SessionErrorListener {
        /**
         * Listener method that IGG Service Layer uses to notify you of the account info request response.
         *
         * @param error
         * @param data      [nullable]json of logged in user profile
         */
        void onComplete(IGGException error, String data);
    }

    /**
     * isValid is true only on the success branch of verifyAccessToken, together with noneException
     * and the data string.
     */
    public interface VerifyAccessTokenListener extends SessionErrorListener {
        /**
         * Listener method that IGG Service Layer uses to notify you of a verify access token result.
         *
         * @param error
         * @param isValid indicates whether verify access key result is successful
         * @param data    [nullable]json of the verification data
         */
        void onComplete(IGGException error,
                        boolean isValid, String data);
    }

    /**
     * The list is empty, not null, when a successful response has no data, and it is null on every
     * failure.
     */
    public interface CheckBoundListener extends SessionErrorListener {

        /**
         * Listener interface that gets called back with game account/platform-account binding information.
         *
         * @param error
         * @param data  [nullable]json of all bound user profiles
         */
        void onComplete(IGGException error, List<String> data);
    }

    /**
     * boundIGGID is null on success, the server's bound_iggid on code 12204, and "" on every other
     * failure; data is non-null only on success.
     */
    public interface BindPlatformListener extends SessionErrorListener {
        /**
         * Listener interface that gets called back with game account/platform-account binding information.
         *
         * @param error
         * @param data  [nullable]the resulting IGGUserBindingProfile
         * @param boundIGGID [nullable]the user associated with the a/c, set when the profile is already bound to another user
         */
        void onComplete(IGGException error, String boundIGGID, IGGUserBindingProfile data);
    }

    /**
     * Shared by both email-binding methods. isBound is true only on success, when boundEmail holds
     * bound_email from the response.
     */
    public interface BindEmailListener extends SessionErrorListener {
        /**
         * Listener method that IGG Service Layer uses to notify you of email binding result.
         *
         * @param error
         * @param isBound
         * @param boundEmail [nullable]the email bound to current IGGID
         */
        void onBind(IGGException error, boolean isBound, String boundEmail);
    }

    /**
     * bindPhoneNumber never passes null as the number: "" on failure, bound_phone_no on success.
     */
    private interface BindPhoneListener extends SessionErrorListener {
        void onComplete(IGGException error, String boundPhoneNumber);
    }

    /**
     * Carries only the error, so success is signalled by noneException alone.
     */
    private interface ChangePhoneCurrentListener extends SessionErrorListener {
        void onComplete(IGGException error);
    }

    /**
     * data is the success data object as JSON text, or null on every failure.
     */
    private interface ChangePhoneConfirmListener extends SessionErrorListener {
        void onComplete(IGGException error, String data);
    }

}
