/*
 * Consumes one purchase through its own PaymentClient and reports the returned purchase plus a
 * success flag to ConsumeCallback. Setup and teardown match the acknowledgement helper: the client
 * is made in the constructor, given an initialization listener only when it is an
 * IabPaymentClient, and released in destroy.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.client.iab.IabPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.ConsumeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.util.LogUtils;

public class PurchaseConsumer implements InitializationListener {

    private static final String TAG = "PurchaseConsumer";

    private PaymentClient paymentClient;

    public PurchaseConsumer(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        paymentClient = new PaymentClient(activity, paymentType);
        if (paymentClient.getDelegate() instanceof IabPaymentClient) {
            paymentClient.setInitializationListener(this);
        }
    }

    @Override
    public void onInitialized(IGGException exception) {

    }

    /**
     * The callback gets the purchase the client returned, not the argument, and gets it on both
     * success and failure. Success is decided by e.isNone() alone, so details of a failure are not
     * passed on.
     */
    public void consume(IGGPaymentClientPurchase purchase, String payload, ConsumeCallback callback) {
        paymentClient.consume(purchase, payload, new ConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(IGGException e, IGGPaymentClientPurchase result) {
                if (e.isNone()) {
                    callback.onConsumed(result, true);
                } else {
                    callback.onConsumed(result, false);
                }
            }
        });
    }

    /**
     * Releases the client built in the constructor; call this once no more consumes are needed.
     */
    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGPurchaseConsumer destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface ConsumeCallback {
        void onConsumed(IGGPaymentClientPurchase purchase, boolean success);
    }
  
}
