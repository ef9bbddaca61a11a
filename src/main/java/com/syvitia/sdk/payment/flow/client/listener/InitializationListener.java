/*
 * A callback for client setup. PaymentFlow keeps its exception as the preparing result.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface InitializationListener {

    void onInitialized(IGGException exception);
}
