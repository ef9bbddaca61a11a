/*
 * Single-result callback shared by the state query and by each panel submission in
 * IGGRealNameVerification.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

public interface IGGVerificationStateListener {
    /**
     * @param exception noneException on success
     * @param result the state, or null on an error
     */
    void onResult(IGGException exception, IGGRealNameVerificationResult result);
}
