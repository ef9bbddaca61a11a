/*
 * Stand-in for the WeChat SDK's response (the WeChat app and service are not rebuilt): the WeChat
 * app answers with the extras that toBundle writes, read back by fromBundle.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "wx_type";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("wx_err_code", errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code", ErrCode.ERR_COMM);
    }
}
