/*
 * A process-wide singleton starts a WeChat authorization request and later hands the response to
 * the listener given at the start. The response arrives through WXEntryActivity, which calls
 * onResumeLogin, so WXLogin must run first or the listener is null. Only the latest listener is
 * kept.
 */
package com.GALRIVIK.unitylib.wechatlogin;

import android.util.Log;

import com.GALRIVIK.unitylib.GlobalApplication;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeChatLogin {

    private static WeChatLogin instance = null;

    private String weChatCode;

    private WeChatLoginListener weChatLoginListener;

    private WeChatLogin(){}

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized WeChatLogin getInstance(){
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    public void WXLogin(WeChatLoginListener listener) {
        weChatLoginListener = listener;

        IWXAPI mWxApi = GlobalApplication.getInstance().getWeixinAPI();
        // If WeChat is missing, the listener still becomes the current one but receives only
        // onUninstall.
        if (!mWxApi.isWXAppInstalled()) {
            Log.e("WeChatLogin", "微信未安装");
            listener.onUninstall();
            return;
        }
        mWxApi.unregisterApp();
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mWxApi.sendReq(req);
    }

    /**
     * 微信登录返回调用
     * @param baseResp
     */
    public void onResumeLogin(BaseResp baseResp) {
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // WXEntryActivity forwards only SendAuth.Resp objects here, so the cast holds.
            weChatCode = ((SendAuth.Resp) baseResp).code;
            weChatLoginListener.onSuccess(weChatCode);
        } else {
            weChatLoginListener.onError(baseResp);
        }
    }

    public interface WeChatLoginListener{
        void onSuccess(String code);
        void onError(BaseResp baseResp);
        void onUninstall();
    }

}
