/*
 * Acknowledges one purchase through its own PaymentClient and turns the client's IGGException into
 * a plain success flag for AcknowledgeCallback. The client is created in the constructor,
 * registered for initialization only when the delegate is an IabPaymentClient, and released by
 * destroy, so callers should call destroy when they are finished.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.client.iab.IabPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.AcknowledgeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.util.LogUtils;

public class PurchaseAcknowledgement implements InitializationListener {

    private static final String TAG = "PurchaseConsumer";

    private PaymentClient paymentClient;

    public PurchaseAcknowledgement(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        paymentClient = new PaymentClient(activity, paymentType);
        if (paymentClient.getDelegate() instanceof IabPaymentClient) {
            paymentClient.setInitializationListener(this);
        }
    }

    @Override
    public void onInitialized(IGGException exception) {

    }

    /**
     * The payload goes to the client as its sign argument. Success means e.isNone() returns true.
     * Any other exception gives false and its details are dropped, so callers cannot tell
     * different failures apart.
     */
    public void acknowledge(IGGPaymentClientPurchase purchase, String payload, AcknowledgeCallback callback) {
        paymentClient.acknowledge(purchase, payload, new AcknowledgeFinishedListener() {
            @Override
            public void onAcknowledgeFinished(IGGException e) {
                if (e.isNone()) {
                    callback.onAcknowledged(true);
                } else {
                    callback.onAcknowledged(false);
                }
            }
        });
    }

    /**
     * Forwards to the client's destroy; after this the client should not be used for further
     * acknowledgements.
     */
    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGPurchaseAcknowledgement destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface AcknowledgeCallback {
        void onAcknowledged(boolean success);
    }

}
