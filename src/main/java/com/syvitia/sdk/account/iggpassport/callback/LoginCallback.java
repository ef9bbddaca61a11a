/*
 * Single-method callback for the end of a passport login or binding, reporting the error and the
 * token result together.
 */
package com.syvitia.sdk.account.iggpassport.callback;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginResult2;
import com.syvitia.sdk.error.IGGException;

/**
 * Hears the end of a passport login or binding. result is null whenever exception is occurred.
 */
public interface LoginCallback {
    void onComplete(IGGException exception, IGGPassportLoginResult2 result);
}
