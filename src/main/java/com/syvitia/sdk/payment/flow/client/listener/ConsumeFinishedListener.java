/*
 * A callback for a consume call. It carries the outcome and the purchase it concerns, as the
 * client passes it back.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

public interface ConsumeFinishedListener {

    void onConsumeFinished(IGGException exception, IGGPaymentClientPurchase purchase);
}
