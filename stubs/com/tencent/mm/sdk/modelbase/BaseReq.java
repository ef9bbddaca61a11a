/*
 * Stand-in for the WeChat SDK's request (the WeChat app and service are not rebuilt): a request
 * travels to the WeChat app as the extras that toBundle writes.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_TYPE, getType());
    }
}
