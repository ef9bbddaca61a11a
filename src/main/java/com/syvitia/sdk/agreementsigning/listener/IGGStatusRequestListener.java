/*
 * Called once per status request; on success the exception is a none-exception and status holds
 * data.status.
 */
package com.syvitia.sdk.agreementsigning.listener;

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;

public interface IGGStatusRequestListener {
    /**
     * @param status null when the request failed
     */
    void onResponse(IGGException exception, IGGAgreementSigningStatus status);
}
