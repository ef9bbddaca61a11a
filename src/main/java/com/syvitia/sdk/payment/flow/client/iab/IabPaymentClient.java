/*
 * Adapts an in-app billing helper to the SDK's payment client interface, turning helper results
 * and purchase records into SDK exceptions and SDK purchase and item-detail beans. The caller
 * starts setup through setInitializationListener, which builds the billing helper and reports back
 * through onIabSetupFinished; launchPurchase and onActivityResult then depend on that helper. The
 * inventory, consume and item-detail queries run through their own helpers, each created on first
 * use and kept until destroy. Two small integer state machines, one for setup and one for
 * purchases, are read and written inside synchronized methods and the helper callbacks.
 */
package com.syvitia.sdk.payment.flow.client.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.trivialdrives.util.IabBroadcastReceiver;
import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.iab.helper.IabHelperFactory;
import com.syvitia.sdk.payment.flow.client.iab.helper.ConsumeHelper;
import com.syvitia.sdk.payment.flow.client.iab.helper.InventoryHelper;
import com.syvitia.sdk.payment.flow.client.iab.helper.SkuDetailsHelper;
import com.syvitia.sdk.payment.flow.client.listener.AcknowledgeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.ConsumeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.ItemDetailsFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.PurchaseFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.QueryInventoryFinishedListener;
import com.syvitia.sdk.payment.flow.client.PaymentClientApi;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own setup and purchase callback for the billing helper, so the outcomes of both
 * asynchronous flows come back through the two on... methods below.
 */
public class IabPaymentClient implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener, PaymentClientApi {

    private static final String TAG = "GIHPaymentClient";

    /**
     * Passed to both purchase flows; the billing helper receives it again in onActivityResult and
     * uses it to decide whether a result is its own.
     */
    private static final int REQUEST_CODE = 0xd1d2;

    private IabHelper iabHelper = null;
    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;

    private IabBroadcastReceiver broadcastReceiver;
    private InventoryHelper inventoryHelper;
    private ConsumeHelper consumeHelper;
    private SkuDetailsHelper skuDetailsHelper;

    private InitializationListener initListener;
    private PurchaseFinishedListener purchaseListener;

    /**
     * Goes from not initialized to initializing, then to initialized or failed; the numeric values
     * only need to be distinct.
     */
    private int setupState = Setup_NoInitialized;
    private static final int Setup_NoInitialized = 1;
    private static final int Setup_Failed = -1;
    private static final int Setup_Initialized = 3;
    private static final int Setup_Initializing = 2;

    /**
     * Holds processing while a purchase flow is open; finishPurchase puts it back to none, even
     * after a launch error.
     */
    private int purchaseState = Purchase_None;
    private static final int Purchase_ProcessError = -2;
    private static final int Purchase_Processing = 4;
    private static final int Purchase_None = 5;

    public IabPaymentClient(Activity activity) {
        this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY);
    }

    public IabPaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this.activity = activity;
        this.paymentType = paymentType;
    }

    @Override
    public synchronized void setInitializationListener(InitializationListener listener) {
        // Only the initializing and initialized states are rejected, so after a failed setup a
        // second call builds a new helper and tries again.
        if (setupState == Setup_Initialized || setupState == Setup_Initializing) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }

        // The state is set before the helper is created, so a second call made while setup runs is
        // turned away instead of starting another one.
        setupState = Setup_Initializing;

        initListener = listener;

        // If creating the helper or starting its setup throws, the listener gets the setup-failure
        // exception synchronously, before this method returns.
        try {
            iabHelper = IabHelperFactory.createIabHelper(activity, paymentType);
            iabHelper.startSetup(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error!", e);
            setupState = Setup_Failed;
            onInitialized(setupFailedException());
        }

    }

    /**
     * Called by the billing helper when setup completes; any unsuccessful result becomes the
     * single setup-failure exception, and the helper's details go only to the log.
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            setupState = Setup_Initialized;
            onInitialized(IGGException.noneException());
        } else {
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.toString());
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.getMessage());

            setupState = Setup_Failed;
            onInitialized(setupFailedException());
        }
    }

    /**
     * Builds the one exception used for every setup failure, tagged with the setup failure type's
     * ordinal.
     */
    private IGGException setupFailedException() {
        return IGGExceptionUtils.instantiatedIGGException("120303",
                "10",
                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
    }

    /**
     * The listener may be null, in which case the setup outcome is recorded in the state but
     * reported to no one.
     */
    private void onInitialized(IGGException iggException) {
        if (initListener != null) {
            initListener.onInitialized(iggException);
        }
    }

    /**
     * Requires a finished setup, because it calls iabHelper directly; if the helper is still null,
     * the resulting exception is caught below and reported through the listener.
     */
    @Override
    public synchronized void launchPurchase(String productId, String productType, String accountId, String developerPayload, PurchaseFinishedListener listener) {
        // A second purchase started while one is open is answered at once with code "-2", and the
        // stored listener of the open purchase is left unchanged.
        if (purchaseState == Purchase_Processing) {
            listener.onPurchaseFinished(IGGException.exception("-2"), null);
            return;
        }

        purchaseState = Purchase_Processing;
        purchaseListener = listener;
        try {
            // The account id travels to the purchase flow in an extras bundle under the key
            // "accountId".
            Bundle bundle = new Bundle();
            bundle.putString("accountId", accountId);
            // Only the exact product type "subs" takes the subscription flow; any other value,
            // null included, starts the in-app flow.
            if (TextUtils.equals("subs", productType)) {
                iabHelper.launchSubscriptionPurchaseFlow(activity, productId, REQUEST_CODE, this, developerPayload, bundle);
            } else {
                iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, this, developerPayload, bundle);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            purchaseState = Purchase_ProcessError;
            finishPurchase(IGGExceptionUtils.instantiatedIGGException("120306", "10"), null);
        }

    }

    /**
     * On success the single returned purchase is wrapped in a one-item list and converted; a
     * failure returns a null purchase list.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isSuccess()) {
            List<Purchase> iggPurchases = new ArrayList<>();
            iggPurchases.add(info);
            finishPurchase(IGGException.noneException(), convertPurchases(iggPurchases));
        } else {
            // Response -1005 is reported as "-3" and every other failed response as "-1", so
            // callers can tell that one case apart from the rest.
            if (result.getResponse() == (-1005)) {
                finishPurchase(IGGException.exception("-3"), null);
            } else {
                finishPurchase(IGGException.exception("-1"), null);
            }
        }
    }

    /**
     * The listener is called before the state resets, so a purchase started from inside the
     * callback is still refused with "-2".
     */
    private void finishPurchase(IGGException exception, List<IGGPaymentClientPurchase> iggPurchases) {
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(exception, iggPurchases);
        }

        purchaseState = Purchase_None;
    }

    /**
     * The helper's purchases are converted by convertPurchases, so a null list from it also
     * reaches the caller as null.
     */
    @Override
    public synchronized void queryInventory(final QueryInventoryFinishedListener callback) {
        if (inventoryHelper == null) {
            inventoryHelper = new InventoryHelper(activity, paymentType);
        }

        inventoryHelper.queryInventory(new InventoryHelper.OnQueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IGGException exception, List<Purchase> purchases) {
                callback.onQueryInventoryFinished(exception, convertPurchases(purchases));
            }
        });
    }

    /**
     * Reports success at once without touching any helper; the purchase and payload are not read.
     */
    @Override
    public void acknowledge(IGGPaymentClientPurchase purchase, String developerPayload, AcknowledgeFinishedListener callback) {
        callback.onAcknowledgeFinished(IGGException.noneException());
    }

    /**
     * A null input gives null, not an empty list; any purchase whose conversion throws is logged
     * and dropped, so three inputs with one bad one give two results.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return null;
        }
        List<IGGPaymentClientPurchase> iggPurchases = new ArrayList<>();

        for (Purchase purchase : purchases) {
            try {
                iggPurchases.add(new IGGPaymentClientPurchase(purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }

        return iggPurchases;
    }

    /**
     * The listener's purchase is rebuilt from the purchase the consume helper returns, not taken
     * from the argument.
     */
    @Override
    public synchronized void consume(final IGGPaymentClientPurchase purchase, String developerPayload, final ConsumeFinishedListener callback) {
        if (consumeHelper == null) {
            consumeHelper = new ConsumeHelper(activity, paymentType);
        }

        Purchase iabPurchase = purchase.createIabHelperPurchase();
        if (iabPurchase != null) {
            consumeHelper.consume(iabPurchase, new ConsumeHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, boolean success) {
                    if (success) {
                        callback.onConsumeFinished(IGGException.noneException(), new IGGPaymentClientPurchase(purchase));
                    } else {
                        callback.onConsumeFinished(IGGException.exception("-1"), new IGGPaymentClientPurchase(purchase));
                    }
                }
            });
        } else {
            // When the SDK purchase cannot produce a helper purchase, nothing is sent to the
            // consume helper, and the original purchase is returned with error "120308".
            callback.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120308", "20"), purchase);
        }
    }

    @Override
    public synchronized void queryItemDetails(List<String> inappSkuList, List<String> subSkuList, final ItemDetailsFinishedListener callback) {
        if (skuDetailsHelper == null) {
            skuDetailsHelper = new SkuDetailsHelper(activity, paymentType);
        }

        // The helper takes the in-app list first and the subscription list second, as this method
        // does.
        skuDetailsHelper.querySkuDetails(inappSkuList, subSkuList, new SkuDetailsHelper.OnQuerySkuDetailsFinishedListener() {
            @Override
            public void onQuerySkuDetailsFinished(IGGException exception, List<SkuDetails> skuDetailsList) {
                callback.onQueryItemDetailsFinished(exception, convertSkuDetails(skuDetailsList));
            }
        });
    }

    /**
     * Unlike convertPurchases, a null input gives an empty list, and details whose conversion
     * throws are logged and skipped.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> skuDetailsList) {
        List<IGGPaymentClientSkuDetails> iggSkuDetailList = new ArrayList<>();

        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                try {
                    iggSkuDetailList.add(new IGGPaymentClientSkuDetails(skuDetails));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }

        return iggSkuDetailList;
    }

    /**
     * Every resource is released only if it was created; iabHelper is disposed through
     * disposeWhenFinished rather than right away.
     */
    @Override
    public void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }

        if (inventoryHelper != null) {
            inventoryHelper.destroy();
        }

        if (consumeHelper != null) {
            consumeHelper.destroy();
        }

        if (skuDetailsHelper != null) {
            skuDetailsHelper.destroy();
        }

        unregisterIabBroadcastReceiver();
    }

    /**
     * Unregistering goes through the SDK's application object, and any exception it throws is
     * logged and not raised.
     */
    private void unregisterIabBroadcastReceiver() {
        try {
            if (broadcastReceiver != null) {
                IGGSDK.sharedInstance().getApplication().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterIabBroadcastReceiver!", e);
        }
    }

    /**
     * Returns false before setup has created the helper; otherwise the helper's answer tells the
     * caller whether the result was consumed.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper == null) return false;

        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
