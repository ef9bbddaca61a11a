/*
 * Stand-in for the WeChat SDK's API factory (the WeChat app and service are not rebuilt). The API
 * it makes asks the device whether the WeChat app (package WECHAT_PACKAGE) is installed, sends a
 * request of a registered app to it as the intent ACTION_REQUEST (the request's extras plus
 * "wx_app_id" and "wx_caller_package"), and reads the WeChat app's answer from the intent that
 * opened the caller's entry activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here. The WeChat SDK, when it is true, checks the installed
        // WeChat app's signature before talking to it.
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            if (!isWXAppInstalled()) {
                return false;
            }
            this.appId = appId;
            registered = true;
            return true;
        }

        @Override
        public void unregisterApp() {
            registered = false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            context.startActivity(new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(extras)
                    .putExtra("wx_app_id", appId).putExtra("wx_caller_package", context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Any intent whose type extra matches is read as a WeChat answer here, unlike the
            // WeChat SDK, which checks that the intent came from WeChat.
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(BaseResp.KEY_TYPE)) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp();
                    break;
                case SendMessageToWX.TYPE:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    // Requests sent by WeChat end here and never reach onReq, unlike the WeChat
                    // SDK, which passes them to the handler's onReq.
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
