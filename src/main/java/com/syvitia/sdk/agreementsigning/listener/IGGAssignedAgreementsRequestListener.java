/*
 * Called once per request by the agreement service, with a none-exception and the parsed list on
 * success.
 */
package com.syvitia.sdk.agreementsigning.listener;

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;

public interface IGGAssignedAgreementsRequestListener {
    /**
     * @param assignedAgreements null when the request failed
     */
    void onResponse(IGGException exception, IGGAssignedAgreements assignedAgreements);
}
