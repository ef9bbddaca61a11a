/*
 * A callback for an acknowledge call that carries only the outcome, as an IGGException.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface AcknowledgeFinishedListener {

    void onAcknowledgeFinished(IGGException exception);
}
