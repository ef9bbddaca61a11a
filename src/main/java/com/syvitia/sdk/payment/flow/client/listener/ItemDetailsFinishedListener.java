/*
 * A callback for a details query. It carries the outcome and the store's price records as
 * IGGPaymentClientSkuDetails.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

public interface ItemDetailsFinishedListener {

    void onQueryItemDetailsFinished(IGGException exception, List<IGGPaymentClientSkuDetails> details);
}
