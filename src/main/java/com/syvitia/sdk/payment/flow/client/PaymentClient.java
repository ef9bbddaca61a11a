/*
 * Chooses one concrete billing client from the payment type at construction and forwards every
 * PaymentClientApi call to it unchanged, so callers use one type whichever store backs the
 * purchase. The choice is fixed for the object's life. getDelegate exposes the concrete client,
 * and the purchase helpers use it to register for initialization only when it is an
 * IabPaymentClient.
 */
package com.syvitia.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.syvitia.sdk.payment.flow.client.iab.IabPaymentClient;
import com.syvitia.sdk.payment.flow.client.iab.LegacyIabPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.AcknowledgeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.ConsumeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.ItemDetailsFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.PurchaseFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.QueryInventoryFinishedListener;
import com.syvitia.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import java.util.List;

public class PaymentClient implements PaymentClientApi {

    /**
     * Global switch read only inside the constructor, so changing it affects clients built
     * afterwards and not existing ones.
     */
    public static boolean legacyMode = false;

    private PaymentClientApi delegate;

    /**
     * SAMSUNG and HUAWEI get their own clients. Every other value, null included, takes the IAB
     * path, where legacyMode picks between the two IAB clients, and only LegacyIabPaymentClient
     * also receives the payment type.
     */
    public PaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            delegate = new SamsungPaymentClient(activity);
        } else if (paymentType == IGGSDKConstant.PaymentType.HUAWEI) {
            delegate = new HuaweiPaymentClient(activity);
        } else {
            if (legacyMode) {
                delegate = new LegacyIabPaymentClient(activity, paymentType);
            } else {
                delegate = new IabPaymentClient(activity);
            }
        }
    }

    @Override
    public void setInitializationListener(InitializationListener l) {
        delegate.setInitializationListener(l);
    }

    @Override
    public void launchPurchase(String productId, String productType, String accountId, String developerPayload, PurchaseFinishedListener l) {
        delegate.launchPurchase(productId, productType, accountId, developerPayload, l);
    }

    @Override
    public void queryInventory(QueryInventoryFinishedListener l) {
        delegate.queryInventory(l);
    }

    @Override
    public void acknowledge(IGGPaymentClientPurchase p, String sign, AcknowledgeFinishedListener l) {
        delegate.acknowledge(p, sign, l);
    }

    @Override
    public void consume(IGGPaymentClientPurchase p, String sign, ConsumeFinishedListener l) {
        delegate.consume(p, sign, l);
    }

    @Override
    public void queryItemDetails(List<String> productIds, List<String> subscriptionIds, ItemDetailsFinishedListener l) {
        delegate.queryItemDetails(productIds, subscriptionIds, l);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    /**
     * Returns the client chosen in the constructor; every constructor branch assigns it, so it is
     * set once construction returns.
     */
    public PaymentClientApi getDelegate() {
        return delegate;
    }
}
