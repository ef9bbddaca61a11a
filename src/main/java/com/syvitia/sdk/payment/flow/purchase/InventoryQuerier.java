/*
 * Wraps a PaymentClient to fetch the purchases the store reports and passes them on through
 * InventoryCallback. Each instance builds its own client in the constructor and releases it in
 * destroy. QueryPurchasesSchedule calls queryPurchases repeatedly on a single instance from its
 * timer thread.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.client.iab.IabPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.QueryInventoryFinishedListener;
import com.syvitia.util.LogUtils;

import java.util.List;

public class InventoryQuerier implements InitializationListener {

    private static final String TAG = "InventoryQuerier";

    private PaymentClient paymentClient;

    public InventoryQuerier(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        paymentClient = new PaymentClient(activity, paymentType);
        // Only an IabPaymentClient delegate gets this object as its initialization listener; other
        // backends get none, and the handler below is empty.
        if (paymentClient.getDelegate() instanceof IabPaymentClient) {
            paymentClient.setInitializationListener(this);
        }
    }

    @Override
    public void onInitialized(IGGException exception) {

    }

    /**
     * A non-static inner class, so each instance keeps a reference to the querier that created it.
     */
    public class PurchaseInfo {
        public String purchaseToken;
        public Purchase purchase;
    }

    /**
     * The callback receives the client's error together with the purchase list the client
     * returned.
     */
    public void queryPurchases(final InventoryCallback callback) {
        // The error and the list are forwarded exactly as the client reported them, with no
        // filtering, so the callback has to handle any null values itself.
        paymentClient.queryInventory(new QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IGGException result, List<IGGPaymentClientPurchase> purchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                callback.onPurchasesQueried(result, purchases);
            }
        });
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGTransactionQuerier destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface InventoryCallback {
        void onPurchasesQueried(IGGException error, List<IGGPaymentClientPurchase> purchases);
    }

}
