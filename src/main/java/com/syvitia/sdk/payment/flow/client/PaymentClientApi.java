/*
 * Contract each billing backend implements, covering a purchase from launch through
 * acknowledgement or consumption, plus inventory and item-detail queries and teardown; the void
 * operations hand their results back through the listener passed with the call.
 */
package com.syvitia.sdk.payment.flow.client;

import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.listener.AcknowledgeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.ConsumeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.ItemDetailsFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.PurchaseFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.QueryInventoryFinishedListener;

import java.util.List;

public interface PaymentClientApi {

    void setInitializationListener(InitializationListener listener);

    void launchPurchase(String productId, String productType
            , String accountId, String developerPayload, PurchaseFinishedListener listener);

    void queryInventory(QueryInventoryFinishedListener queryInventoryFinishedListener);

    void acknowledge(IGGPaymentClientPurchase iggPurchase, String payload
            , AcknowledgeFinishedListener acknowledgeFinishedListener);

    void consume(IGGPaymentClientPurchase iggPurchase, String payload
            , ConsumeFinishedListener consumeFinishedListener);

    /**
     * In-app and subscription ids arrive as separate lists, so a backend can look up each product
     * kind on its own.
     */
    void queryItemDetails(List<String> inAppItemIds
            , List<String> subsItemIds, ItemDetailsFinishedListener listener);

    /**
     * The boolean tells the host activity whether this client handled the result; PaymentClient
     * returns the delegate's answer unchanged.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The purchase helpers call this from their own destroy methods to release the backend.
     */
    void destroy();

}
