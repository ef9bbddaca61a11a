/*
 * A caller-side listener for item loading. Only onPaymentItemsLoadFinished carries an
 * IGGException, so the cached-items callback cannot signal an error.
 */
package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

public interface IIGGLoadItemsListener {

    /** Subscriptions first, then in-app items. */
    void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);

    /** The items of the last load, while a failed load is retried. */
    void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
}
