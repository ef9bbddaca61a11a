/*
 * Receives WeChat SDK callbacks. Each incoming intent, whether from onCreate or onNewIntent, goes
 * to the shared IWXAPI, which calls onReq or onResp on this activity. onResp forwards login
 * responses to the WeChatLogin singleton, toasts share failures, and closes the activity.
 */
package com.syvitia.android.mobileroyale_cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.GALRIVIK.unitylib.GlobalApplication;
import com.GALRIVIK.unitylib.wechatlogin.WeChatLogin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalApplication.getInstance().getWeixinAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the latest WeChat callback, not the
        // launch intent.
        setIntent(intent);
        GlobalApplication.getInstance().getWeixinAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are ignored.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            // An ERR_OK login SendAuth.Resp is stored in GlobalApplication before WeChatLogin is
            // notified; a share response only closes this activity.
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    GlobalApplication.getInstance().setResp(baseResp);
                    WeChatLogin.getInstance().onResumeLogin(baseResp);
                }
                finish();
                break;
            // Toasts are shown only for share responses; a failed login is forwarded to
            // WeChatLogin, which reports it to the listener's onError.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp instanceof SendMessageToWX.Resp) {
                    Toast.makeText(this, "share fail(user ancel).", Toast.LENGTH_LONG).show();
                } else if (baseResp instanceof SendAuth.Resp) {
                    WeChatLogin.getInstance().onResumeLogin(baseResp);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (baseResp instanceof SendMessageToWX.Resp) {
                    Toast.makeText(this, "share fail(auth denied).", Toast.LENGTH_LONG).show();
                } else if (baseResp instanceof SendAuth.Resp) {
                    WeChatLogin.getInstance().onResumeLogin(baseResp);
                }
                break;
            // Other error codes still reach WeChatLogin for login responses, where they go to
            // onError. Share responses get no message.
            default:
                if (baseResp instanceof SendAuth.Resp) {
                    WeChatLogin.getInstance().onResumeLogin(baseResp);
                }
                break;
        }
        // Closes the activity for every response, including the cases whose branch does not call
        // finish itself.
        finish();
    }


}
