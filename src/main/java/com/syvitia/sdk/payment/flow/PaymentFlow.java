/*
 * Carries a purchase from pay, subscribeTo or fraudPay through purchase() to the store client,
 * then through deliver() to the gateway service, then to the consumer or acknowledgement helper,
 * and ends in finished(). setPurchaseStateListener must come first: it starts the client, and
 * prepared() builds the helpers and the polling schedule only after a successful answer. The
 * delivering set is shared by the user's own purchases and polled ones, so each purchase id is in
 * flight at most once. The polling interval is kept in IGGPaymentStorage. destroy() stops the
 * schedule and the helpers, and the destroyed flag silences later callbacks.
 */
package com.syvitia.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.cache.CacheLoadingManager;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.client.ProductType;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.PurchaseFinishedListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.purchase.PurchaseAcknowledgement;
import com.syvitia.sdk.payment.flow.purchase.PurchaseConsumer;
import com.syvitia.sdk.payment.flow.purchase.QueryPurchasesSchedule;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One purchase flow over one store: preparing the store client, then for each purchase the store's
 * purchase, the game's gateway on the server, and consuming (one-time items) or acknowledging
 * (subscriptions). Once prepared it polls the store for one-time purchases that were paid but not
 * consumed (an earlier gateway failure or crash) and sends them through the gateway again, polling
 * less often while the gateway keeps failing.
 */
public class PaymentFlow {

    private static final String TAG = "PaymentFlow";
    /**
     * The base polling interval passed to schedule.reset, and the floor that retryLater doubles
     * from.
     */
    private static final int DEFAULT_RETRY_INTERVAL = 30;
    /**
     * The ceiling for doubling: 30 goes to 60, 120, 240, and then stops at 300.
     */
    private static final int MAX_RETRY_INTERVAL = 300;

    private final Activity activity;
    private final IGGSDKConstant.PaymentType paymentType;
    private String gameId;
    /**
     * Read each time a purchase launches or a gateway submission starts, so setIGGID affects only
     * calls made after it.
     */
    private String iggId;

    /**
     * Built in the constructor for this payment type, so it is never null, even in destroy().
     */
    private final PaymentClient client;
    private final IGGPaymentService service = new IGGPaymentService();
    /**
     * A main-looper handler. Poll results are posted here so that redeliver and the delivering set
     * run on the main thread. destroy() empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Purchase ids at the gateway right now, so that polling doesn't send one twice.
    private final Set<String> delivering = new HashSet<>();
    private IIGGPurchaseStateListener listener;
    // Null until the store client has answered.
    private IGGException preparingResult;
    /**
     * These four are created together in prepared() on the first successful answer and stay null
     * before that. deliver and retryLater are only reached after that point.
     */
    private PurchaseConsumer consumer;
    private PurchaseAcknowledgement acknowledgement;
    private QueryPurchasesSchedule schedule;
    private IGGPaymentStorage storage;
    /**
     * Set only by destroy() and never cleared, so a destroyed flow cannot be used again.
     */
    private boolean destroyed;

    public PaymentFlow(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId, String iggId) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.iggId = iggId;
        // The client is created here but not started. setPurchaseStateListener starts it.
        client = new PaymentClient(activity, paymentType);
    }

    /**
     * Starts the store client (again after a failure); the listener hears
     * onIGGPurchasePreparingFinished when it has answered.
     */
    public void setPurchaseStateListener(IIGGPurchaseStateListener listener) {
        this.listener = listener;
        // A flow that already prepared successfully answers at once from the stored result. A
        // failed or pending one registers with the client again, which is how a retry after
        // failure happens.
        if (preparingResult != null && preparingResult.isNone()) {
            listener.onIGGPurchasePreparingFinished(preparingResult);
            return;
        }
        client.setInitializationListener(new InitializationListener() {
            @Override
            public void onInitialized(IGGException exception) {
                prepared(exception);
            }
        });
    }

    private void prepared(IGGException exception) {
        LogUtils.i(TAG, "prepared: " + exception);
        // Stored before anything else, so isAvailable() already reflects this answer if the
        // listener starts a purchase from its callback.
        preparingResult = exception;
        // The schedule == null test means the helpers and polling are created only once, even if
        // the client answers more than once. A destroyed flow starts no polling.
        if (exception.isNone() && !destroyed && schedule == null) {
            consumer = new PurchaseConsumer(activity, paymentType);
            acknowledgement = new PurchaseAcknowledgement(activity, paymentType);
            storage = new IGGPaymentStorage(activity);
            schedule = new QueryPurchasesSchedule(activity, paymentType);
            schedule.start(new QueryPurchasesSchedule.QueryCallback() {
                @Override
                public void onSchedulerResult(IGGException error, final List<IGGPaymentClientPurchase> purchases) {
                    // The error is not read: redeliver works from the purchase list alone and
                    // returns on null. Posting moves the work onto the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            redeliver(purchases);
                        }
                    });
                }
            });
        }
        // The listener hears failures too, so the caller can call setPurchaseStateListener again
        // to retry.
        if (listener != null) {
            listener.onIGGPurchasePreparingFinished(exception);
        }
    }

    /** A one-time item; an item the server lists as a subscription is handed back to be subscribed to. */
    public void pay(String productId, IGGPaymentPayload payload) {
        purchase(productId, ProductType.INAPP, payload);
    }

    public void subscribeTo(String productId, IGGPaymentPayload payload) {
        purchase(productId, ProductType.SUBS, payload);
    }

    /** Buys a shop item by its game item id (its SKU), as a subscription when the server lists it as one. */
    public void fraudPay(String gameItemId, String pireName, IGGPaymentPayload payload) {
        // pireName is only logged and plays no part in the purchase.
        LogUtils.i(TAG, "fraudPay " + gameItemId + " " + pireName);
        // Finding the id in the cached subscription list makes this a subscription purchase.
        // Otherwise it goes in-app, and purchase() will not redirect it because the id is not in
        // that list.
        boolean subscription = findItem(CacheLoadingManager.getInstance().getSubsItems(), gameItemId) != null;
        purchase(gameItemId, subscription ? ProductType.SUBS : ProductType.INAPP, payload);
    }

    private void purchase(String productId, String productType, IGGPaymentPayload payload) {
        // With no listener there is no way to report anything, so the call is dropped with only a
        // log line.
        if (listener == null) {
            LogUtils.w(TAG, "purchase before setPurchaseStateListener");
            return;
        }
        // A flow that is not yet prepared, failed to prepare, or is destroyed reports starting
        // failure 120301 before any store call.
        if (!isAvailable()) {
            listener.onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120301", "10"));
            return;
        }
        // Only in-app requests are checked against the cached subscriptions, so subscribeTo and
        // fraudPay's subscription path skip this step.
        if (ProductType.INAPP.equals(productType)) {
            IGGGameItem subscription = findItem(CacheLoadingManager.getInstance().getSubsItems(), productId);
            if (subscription != null) {
                listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(subscription);
                return;
            }
        }
        // A null payload is sent as an empty string. The same string later reaches the gateway and
        // the consume or acknowledge call.
        final String payloadJson = payload == null ? "" : payload.toJSONString();
        // (SKU, type, account id, payload): the stores read them in this order.
        client.launchPurchase(productId, productType, iggId, payloadJson, new PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
                // Each returned purchase is reported as paid at the store and then delivered with
                // report true, so a gateway failure for it reaches the listener.
                if (exception.isNone() && purchases != null && !purchases.isEmpty()) {
                    for (IGGPaymentClientPurchase purchase : purchases) {
                        listener.onIGGPurchaseSuccessFromPlatfrom(purchase);
                        deliver(purchase, payloadJson, true);
                    }
                    return;
                }
                // A none exception with no purchases still counts as a failure, under code -1.
                IGGException error = exception.isOccurred() ? exception : IGGException.exception("-1");
                if ("-2".equals(error.getCode())) {
                    // Another purchase is running.
                    listener.onIGGPurchaseStartingFinished(error);
                } else if ("-3".equals(error.getCode())) {
                    // Code -3 is classed as cancelled. Any other code, including the -1 above, is
                    // a store purchase failure.
                    listener.onIGGPurchaseFailed(error, IGGPayment.IGGPurchaseFailureType.IAB_CANCELED, null);
                } else {
                    listener.onIGGPurchaseFailed(error, IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE, null);
                }
            }
        });
    }

    /**
     * Sends a paid purchase to the gateway, then consumes or acknowledges it. Failures of polled
     * purchases (report false) are not reported; they slow polling down.
     */
    private void deliver(final IGGPaymentClientPurchase purchase, final String payload, final boolean report) {
        // The purchase id is the key. add returns false while the same id is at the gateway or
        // still consuming, so a poll that overlaps the user's own delivery does not submit it a
        // second time.
        final String key = purchase.getPurchaseId();
        if (!delivering.add(key)) {
            return;
        }
        // Sends the account id, the payment type's enum name in lower case, the purchase and the
        // payload. Locale.US keeps the lower-casing independent of the device language.
        service.submitPurchase(iggId, paymentType.name().toLowerCase(Locale.US), purchase, payload, new IGGPaymentService.GatewayListener() {
            @Override
            public void onGatewayFinished(IGGException exception, final IGGPaymentGatewayResult result) {
                if (exception.isOccurred()) {
                    LogUtils.e(TAG, "gateway failed: " + exception);
                    // Removed on failure so that the next poll can try this id again.
                    delivering.remove(key);
                    // User purchases report the gateway failure, and polled ones double the
                    // interval instead. A user purchase whose listener is gone is neither reported
                    // nor slows polling.
                    if (report && listener != null) {
                        listener.onIGGPurchaseFailed(exception, IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY, purchase);
                    } else if (!report) {
                        retryLater(true);
                    }
                    return;
                }
                // A polled success resets any raised interval before the store step, so the
                // consume result never affects polling.
                if (!report) {
                    retryLater(false);
                }
                // Subscriptions are acknowledged and everything else is consumed. Both paths reach
                // finished() whatever the store answered.
                if (ProductType.SUBS.equals(purchase.getItemType())) {
                    acknowledgement.acknowledge(purchase, payload, new PurchaseAcknowledgement.AcknowledgeCallback() {
                        @Override
                        public void onAcknowledged(boolean success) {
                            finished(purchase, result, success);
                        }
                    });
                } else {
                    consumer.consume(purchase, payload, new PurchaseConsumer.ConsumeCallback() {
                        @Override
                        public void onConsumed(IGGPaymentClientPurchase consumed, boolean success) {
                            finished(purchase, result, success);
                        }
                    });
                }
            }
        });
    }

    /**
     * The gateway has credited the purchase, so it is finished even when the store did not take the
     * consume; polling then sends it again.
     */
    private void finished(IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult result, boolean storeDone) {
        // storeDone is only logged; the purchase is reported the same way either way.
        LogUtils.i(TAG, "purchase finished " + purchase.getSku() + ", consumed or acknowledged: " + storeDone);
        // The id leaves delivering only here or on gateway failure, so it stays blocked for the
        // whole consume or acknowledge.
        delivering.remove(purchase.getPurchaseId());
        // Success is reported with a none exception even when storeDone is false. A destroyed flow
        // reports nothing.
        if (listener != null && !destroyed) {
            listener.onIGGPurchaseFinished(IGGException.noneException(), purchase, result);
        }
    }

    /** Only one-time purchases: the store keeps listing subscriptions after they were acknowledged. */
    private void redeliver(List<IGGPaymentClientPurchase> purchases) {
        // A destroyed flow or a null list does nothing.
        if (destroyed || purchases == null) {
            return;
        }
        for (IGGPaymentClientPurchase purchase : purchases) {
            if (purchase.isConsumable()) {
                // Each purchase is sent with the developer payload the store kept for it, and with
                // report false so failures slow polling instead of reaching the listener.
                deliver(purchase, purchase.getDeveloperPayload(), false);
            }
        }
    }

    /**
     * Doubles the polling interval after a gateway failure (up to 5 minutes); a success undoes such
     * a raise and leaves a shorter stored interval as it is.
     */
    private void retryLater(boolean failed) {
        int current = storage.currentRetryInterval();
        // A success while the stored value is already 30 or less, including 0, changes nothing. A
        // destroyed flow also skips the update.
        if (destroyed || (!failed && current <= DEFAULT_RETRY_INTERVAL)) {
            return;
        }
        // A failure with 0 stored gives max(0,30)*2 = 60, then 120, then 240, then min(480,300) =
        // 300. A success at any raised value stores 0.
        int interval = failed ? Math.min(Math.max(current, DEFAULT_RETRY_INTERVAL) * 2, MAX_RETRY_INTERVAL) : 0;
        // Storage and schedule.reset are touched only on a change, so repeated failures at 300
        // leave the schedule alone.
        if (interval != current) {
            storage.saveRetryInterval(interval);
            // 0 in storage stands for the default, so the schedule runs at 30 in that case.
            schedule.reset(interval == 0 ? DEFAULT_RETRY_INTERVAL : interval);
        }
    }

    /**
     * A linear search that compares each item's id as text with productId. A null list gives null,
     * and a null productId matches nothing.
     */
    private static IGGGameItem findItem(List<IGGGameItem> items, String productId) {
        if (items != null) {
            for (IGGGameItem item : items) {
                if (TextUtils.equals(String.valueOf(item.getId()), productId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns the client's answer unchanged.
        return client.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        // The flag is set first and the main-looper queue is cleared, so no posted poll result
        // runs redeliver afterwards. Helpers that were never created because the flow never
        // prepared are skipped.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (schedule != null) {
            schedule.stop();
        }
        if (consumer != null) {
            consumer.destroy();
        }
        if (acknowledgement != null) {
            acknowledgement.destroy();
        }
        client.destroy();
    }

    public boolean isAvailable() {
        // True only after a successful preparation and before destroy().
        return !destroyed && preparingResult != null && preparingResult.isNone();
    }

    public IGGSDKConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        // gameId is only stored and returned here; no purchase step in this class reads it.
        this.gameId = gameId;
    }

    public String getIGGID() {
        return iggId;
    }

    public void setIGGID(String iggId) {
        this.iggId = iggId;
    }
}
