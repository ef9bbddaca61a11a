/*
 * Implements PaymentClientApi by answering every call at once, on the caller's thread, with fixed
 * results. It keeps no state and has nothing to release.
 */
package com.syvitia.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.PaymentClientApi;
import com.syvitia.sdk.payment.flow.client.listener.AcknowledgeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.ConsumeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.ItemDetailsFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.PurchaseFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.QueryInventoryFinishedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in client for Huawei's in-app purchases: no Huawei billing SDK is available here, so this
 * client answers unpaid. Set-up works, every purchase fails ("-1"), nothing is owned, no details are
 * known and consumes fail; acknowledging needs no store call.
 */
public class HuaweiPaymentClient implements PaymentClientApi {

    /**
     * The activity is not stored.
     */
    public HuaweiPaymentClient(Activity activity) {
    }

    @Override
    public void setInitializationListener(InitializationListener listener) {
        // Answers synchronously, before setInitializationListener returns, so the listener must
        // already be able to handle the call.
        listener.onInitialized(IGGException.noneException());
    }

    @Override
    public void launchPurchase(String itemId, String purchaseType, String payload, String extra, PurchaseFinishedListener listener) {
        // The item, type, payload and extra are all ignored. The purchase list is null, so callers
        // must check the exception before reading it.
        listener.onPurchaseFinished(IGGException.exception("-1"), null);
    }

    @Override
    public void queryInventory(QueryInventoryFinishedListener listener) {
        // A new empty list rather than null, so a caller that iterates it finds nothing.
        listener.onQueryInventoryFinished(IGGException.noneException(), new ArrayList<IGGPaymentClientPurchase>());
    }

    @Override
    public void acknowledge(IGGPaymentClientPurchase purchase, String payload, AcknowledgeFinishedListener listener) {
        // The purchase and payload are unused, and success is reported every time.
        listener.onAcknowledgeFinished(IGGException.noneException());
    }

    @Override
    public void consume(IGGPaymentClientPurchase purchase, String payload, ConsumeFinishedListener listener) {
        // Hands the same purchase back with code -1.
        listener.onConsumeFinished(IGGException.exception("-1"), purchase);
    }

    @Override
    public void queryItemDetails(List<String> inAppItemIds, List<String> subsItemIds, ItemDetailsFinishedListener listener) {
        // Both id lists are ignored, and the answer is success with an empty list.
        listener.onQueryItemDetailsFinished(IGGException.noneException(), new ArrayList<IGGPaymentClientSkuDetails>());
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Claims no activity result, so the caller keeps handling it.
        return false;
    }

    @Override
    public void destroy() {
    }
}
