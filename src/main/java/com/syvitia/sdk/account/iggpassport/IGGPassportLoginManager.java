/*
 * Starts a passport login or binding flow and later turns its activity result into a callback.
 * login stores the callback and request code, then either opens IGGPassportWebViewActivity with a
 * serializable params proxy or fires a custom-scheme ACTION_VIEW intent for an external app. The
 * host activity must pass its own onActivityResult to this manager's onActivityResult, which
 * checks the request code and maps the result code and passport error code to an IGGException
 * code. It then calls the callback and clears it. Each new call to login overwrites the stored
 * code and callback, so one instance tracks only one request at a time.
 */
package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginResult2;
import com.syvitia.sdk.account.iggpassport.callback.LoginCallback;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportParamsDefaultProxy;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * IGG通行证登录（注册）功能的入口
 *
 */
public class IGGPassportLoginManager {
	private static final String TAG = "IGGPassportLoginManager";

    /**
     * Request codes go to startActivityForResult, and the same value is later matched in
     * onActivityResult.
     */
    public static final int REQUEST_LOGIN                       = 0x4101;                   // 注册登录请求码
    public static final int REQUEST_BINDING                     = 0x4102;                   // 自动登录绑定请求码

    /**
     * Result codes set by IGGPassportWebViewActivity through setResult; any other value reaching
     * onActivityResult falls to the unknown branch.
     */
    public static final int RESULT_SUCCESS                      = 0x4201;                   // 请求成功
    public static final int RESULT_FAILURE                      = 0x4202;                   // 请求失败
    public static final int RESULT_CANCELED                     = 0x4203;                   // 取消请求

    /**
     * Extra keys shared with IGGPassportWebViewActivity.setResultData, which always puts both of
     * them, even when they are empty.
     */
    public static final String EXTRA_EXCEPTION_CODE             = "KEY_EXCEPTION_CODE";     // 透传错误码的key
    public static final String EXTRA_PASSPORT_TOKEN             = "IGG_PASSPORT_TOKEN";     // 透传token的key

    /**
     * Sent as for_audting=1 in the native URI, and turned into the boolean passed to the WebView
     * proxy.
     */
    public static final int FLAG_AUDITING                       = 1;

    /**
     * Matched against the numeric failure code parsed in onActivityResult.
     */
    public static final int ERROR_CODE_TOKEN_LIMIT              = 1001;
    public static final int ERROR_CODE_BIND_LIMIT               = 1002;

    private IGGPassportLoginBehavior loginBehavior              = IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser;
    private int requestCode;
    /**
     * ARGB color including alpha; the default is opaque #222222.
     */
    private int headerBackground                                = 0xff222222;  // 用户可以指定webview的顶部控件背景
    private LoginCallback callback;

    public IGGPassportLoginManager() {

    }

    /**
     * 指定登录方式
     * @param loginBehavior 默认值为{@link IGGPassportLoginBehavior#IGGPassportLoginBehaviorBrowser}
     */
    public void setLoginBehavior(IGGPassportLoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * 指定webview的顶部的背景色，默认为#222222
     * @param headerBackground 格式为0xFF243339，包括透明度
     */
    public void setHeaderBackground(int headerBackground) {
        this.headerBackground = headerBackground;
    }

    /**
     * 登录或者绑定
     * @param requestCode {@link #REQUEST_LOGIN}用于登录的请求，{@link #REQUEST_BINDING}用于绑定的请求
     * @param activity 用于start一个Activity，且希望回调{@link Activity#onActivityResult(int, int, Intent)}的Activity
     * @param callback 接收回调
     */
    public void login(int requestCode, Activity activity, LoginCallback callback) {
        this.callback = callback;
        this.requestCode = requestCode;

        // An unrecognised request code is only logged: the flow still runs with the login scenario
        // and still uses that code, so the result must come back with the same code.
        IGGPassportScenario scenario = IGGPassportScenario.IGGPassportScenarioLogin;

        if (REQUEST_LOGIN == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioLogin;
        }
        else if (REQUEST_BINDING == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioBinding;
        }
        else {
            LogUtils.e(TAG, "unknown requestCode:" + requestCode);
        }

        int forAudting = 0;

        // The auditing flag is read on each call, so it reflects the SDK state at launch time.
        if (IGGSDK.sharedInstance().inComplianceReview()) {
            forAudting = FLAG_AUDITING;
        }

        if (loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser) {
            // The proxy captures the scenario, auditing flag and header color now; later setter
            // calls do not affect a running page.
            IGGPassportWebViewActivity.start(activity, requestCode, new IGGPassportParamsDefaultProxy(scenario.getScenario(), forAudting != 0, headerBackground));
        }

        else if (loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative) {

            /**
             * 带参数调用IGG通行证登录协议
             */
            String action = "igg://igggameassistant/auth"
                    + "?scenario=" + scenario.getScenario()
                    + "&gameid=" + IGGSDK.sharedInstance().getGameId()
                    + "&secrekey=" + IGGSDK.sharedInstance().getSecretKey()
                    + "&for_audting=" + forAudting
                    + "&version=1";

            Uri uri = Uri.parse(action);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);

            try {
                // If no installed app handles the URI, startActivityForResult throws
                // ActivityNotFoundException, which is caught here and reported through the
                // callback as "114106".
                activity.startActivityForResult(intent, requestCode);
            }
            catch (Exception e) {
                LogUtils.w(TAG, "没有匹配的APP，请下载安装", e);

                if (null != callback) {
                    callback.onComplete(IGGException.exception("114106").underlyingException(IGGException.exception("114106")), null);
                }
            }
        }
        else {
            // No activity is launched for an unknown behavior, so the callback is never called.
            LogUtils.w(TAG, "unknow behavior:" + loginBehavior);
        }
    }

    /**
     *
     * @param requestCode Activity.startActivityForResult(Intent,int)方法中的requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);

        // A result without extras returns before any callback runs, and the stored callback stays
        // set.
        if (null == data || null == data.getExtras()) {
            return;
        }

        Bundle bundle = data.getExtras();

        // Results for other request codes are ignored, so the host can forward every result to
        // this method.
        if (requestCode != this.requestCode) {
            return;
        }

        if (RESULT_SUCCESS == resultCode) {

            // The token is null if the extra is missing; it is passed on as is.
            String token = bundle.getString(EXTRA_PASSPORT_TOKEN);
            IGGPassportLoginResult2 result = new IGGPassportLoginResult2();
            result.setToken(token);

            if (null != callback) {
                callback.onComplete(IGGException.noneException(), result);
            }
        }
        else if (RESULT_FAILURE == resultCode) {
            // 获取IGG通行WEB返回的错误（请求IGG通行证接口）
            String errorCode = bundle.getString(EXTRA_EXCEPTION_CODE);
            IGGException passportException = IGGException.exception(errorCode);
            // parseIntSafety returns 0 for anything it cannot parse, so 0 means there is no usable
            // numeric code.
            int originErrorCode = parseIntSafety(errorCode);

            // Example: code "" or "abc" parses to 0 and is reported as "114101", with the raw
            // passport exception attached as the underlying cause.
            if (0 == originErrorCode) { // parse error
                if (null != callback) {
                    callback.onComplete(IGGException.exception("114101").underlyingException(passportException), null);
                }
                return ;
            }

            // Both bounds are exclusive. For example, "950" gives "114102", while "900" and "1000"
            // fall to the final else and give "114105".
            if (900 < originErrorCode && originErrorCode < 1000) {
                if (null != callback) {
                    callback.onComplete(IGGException.exception("114102").underlyingException(passportException), null);
                }
            }
            else if (1000 < originErrorCode) {
                // Any code above 1000 other than the two limit codes keeps this default. For
                // example, "1500" gives "114105" and "1002" gives "114104".
                String errCode = "114105";

                // "1001" gives "114103" and returns at once, skipping the shared callback below.
                if (ERROR_CODE_TOKEN_LIMIT == originErrorCode) {
                    if (null != callback) {
                        callback.onComplete(IGGException.exception("114103").underlyingException(passportException), null);
                    }
                    return;
                }

                else if (ERROR_CODE_BIND_LIMIT == originErrorCode){
                    errCode = "114104";
                }

                if (null != callback) {
                    callback.onComplete(IGGException.exception(errCode).underlyingException(passportException), null);
                }
            }
            else {
                if (null != callback) {
                    callback.onComplete(IGGException.exception("114105").underlyingException(passportException), null);
                }
            }
        }
        else if (RESULT_CANCELED == resultCode) {
            if (null != callback) {
                callback.onComplete(IGGException.exception("114103").underlyingException(IGGException.exception("114103")), null);
            }
        }
        else {
            // unknown
            if (null != callback) {
                callback.onComplete(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
            }
        }

        // Clearing the callback makes each completed result report only once.
        callback = null;
    }

    /**
     * 将字符串转型为整形
     * @param errorCode 错误码
     * @return 0：解析失败
     */
    public static int parseIntSafety(String errorCode) {
        int originErrorCode = 0;

        try {
            originErrorCode = Integer.parseInt(errorCode);
        }
        catch (Exception e) { // error handle
            LogUtils.e(TAG, "", e);
        }

        return originErrorCode;
    }
}
