/*
 * A callback for a store purchase. PaymentFlow treats a none exception with a non-empty list as
 * paid.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

public interface PurchaseFinishedListener {

    void onPurchaseFinished(IGGException exception, List<IGGPaymentClientPurchase> purchases);
}
