package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.cache.CacheLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the payment cards from the server and composes them with the
 * third party's item details, retrying on failure.
 */
public class ItemsLoadingManager implements IGGPaymentCardsLoader.IGGPaymentCardsLoadedListener, IGGPaymentItemsComposer.ComposeCallback {
    private final static String TAG = "ItemsLoadingManager";
    private IGGPaymentCardsLoader cardsLoader;
    private IGGPaymentItemsComposer itemsComposer;
    private boolean composeEnabled;
    // This field should be reset in the end of an loading session by notifying listener.
    private IIGGLoadItemsListener listener;
    // This field should be reset in the end of an loading session by notifying listener.
    private IGGPaymentCardsLoader.Result cardsResult;
    // This field should be the last successful result.
    // But it is also possible to be null if no result has been retrieved.
    private IGGPaymentCardsLoader.Result lastCardsResult;
    // Retry counter, reset when a loading session ends.
    private int count = 0;
    private Timer timer;
    // Status to indicate if the manager is busy.
    private AtomicBoolean loading = new AtomicBoolean(false);
    // Status to indicate if the manager has been destroyed.
    private AtomicBoolean destroyed = new AtomicBoolean(false);

    public ItemsLoadingManager(Activity activity, IGGSDKConstant.PaymentType type,
            String iggId, String platform,
            boolean composeEnabled) {
        this.composeEnabled = composeEnabled;
        timer = new Timer();
        itemsComposer = new IGGPaymentItemsComposer(activity, type);
        cardsLoader = new IGGPaymentCardsLoader(iggId, platform);
    }

    public boolean start(IIGGLoadItemsListener listener) {
        // Only one session may run at a time. A second start while loading returns false without
        // touching the listener.
        if (!loading.compareAndSet(false, true)
                || destroyed.get()) {
            return false;
        }
        this.listener = listener;
        loadOrCompose();
        return true;
    }

    public void destroy() {
        // Destroying mid-session only sets the flag. The running session releases resources itself
        // when it ends, in finishLoading, retryLoad or the timer task.
        if (!destroyed.compareAndSet(false, true)
                || loading.get()) {
            return;
        }
        releaseResources();
    }

    /**
     * @return the newest cached purchase limitation.
     * Available when loading process was completed previously
     * with success.
     */
    public int getPurchaseLimit() {
        // Falls back to None until a load has succeeded. It is unaffected by resetState.
        return lastCardsResult != null ? lastCardsResult.getPurchaseLimit()
                : IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
    }

    public void setComposeEnabled(boolean composeEnabled) {
        this.composeEnabled = composeEnabled;
    }

    private void loadOrCompose() {
        // cardsResult survives retries within a session, so a retry after a compose failure does
        // not reload the cards.
        if (cardsResult != null) {
            // Cards were already loaded in this session,
            // directly proceed to composing.
            composeItems();
        } else {
            // Either this is the first load or a retry for the cards load.
            loadCards();
        }
    }

    private void loadCards() {
        cardsLoader.loadItems(this);
    }

    @Override
    public void onPaymentCardsLoaded(IGGException error, IGGPaymentCardsLoader.Result cardsResult) {
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" + count);

            // Delivers cached items only on the first failure of a session, while count is still
            // 0.
            notifyCachedItems();

            if (!retryLoad()) {
                // After the last retry the listener gets the load error with an empty merged list.
                finishLoading(error, null, null);
            }
            return;
        }
        this.cardsResult = cardsResult;
        // Keep tracking the last valid cards result for the purchase limitation.
        this.lastCardsResult = this.cardsResult;
        // The server items are cached before composing, so the cache holds them even if composing
        // never completes.
        cacheItems(this.cardsResult.getIGGGameSubItems(),
                this.cardsResult.getIGGGameItems());
        composeItems();
    }

    private void composeItems() {
        final List<IGGGameItem> inAppItems = cardsResult.getIGGGameItems();
        final List<IGGGameItem> subscriptionItems = cardsResult.getIGGGameSubItems();

        // Null or empty lists on both sides skip the third-party query entirely.
        boolean hasItems =
                (inAppItems != null && inAppItems.size() > 0)
                        || (subscriptionItems != null && subscriptionItems.size() > 0);

        if (composeEnabled && hasItems) {
            itemsComposer.compose(cardsResult.getIGGGameSubItems(),
                    cardsResult.getIGGGameItems(), this);
        } else {
            // No composing session can be executed.
            finishLoading(IGGException.noneException(), subscriptionItems, inAppItems);
        }
    }

    @Override
    public void onComposed(IGGException error, List<IGGGameItem> subscriptionItems, List<IGGGameItem> inAppItems) {
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + count);
            notifyCachedItems();
            if (!retryLoad()) {
                // When compose retries run out, the uncomposed items are still reported with no
                // error.
                finishLoading(IGGException.noneException(), subscriptionItems, inAppItems);
            }
        } else {
            cacheItems(subscriptionItems, inAppItems);
            finishLoading(error, subscriptionItems, inAppItems);
        }
        LogUtils.i(TAG, "compose end");
    }

    private void cacheItems(List<IGGGameItem> subscriptionItems, List<IGGGameItem> inAppItems) {
        CacheLoadingManager.getInstance().setInAppItems(inAppItems);
        CacheLoadingManager.getInstance().setSubsItems(subscriptionItems);
    }

    private boolean retryLoad() {
        if (destroyed.get()) {
            releaseResources();
            return false;
        }

        // The first failure makes count 1. Retries run for counts 1 to 9, and the tenth failure
        // ends the session. Counts 1–2 wait 3 s each and counts 3–9 wait 20 s each, which adds 146
        // s of delay in total.
        ++count;
        if (count == 10) {
            return false;
        }

        // Runs on the Timer's own background thread, so retried loads and their callbacks start
        // from that thread.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // If destroyed during the wait, the session ends without notifying the listener.
                if (!destroyed.get()) {
                    loadOrCompose();
                } else {
                    resetState();
                    releaseResources();
                }
            }
        };

        if (count < 3) {
            // The first two retries in 3 seconds interval
            timer.schedule(task, 3000);
        } else {
            // Retry for the rest in 20 seconds interval
            timer.schedule(task, 20000);
        }
        return true;
    }

    private void finishLoading(IGGException error, List<IGGGameItem> subscriptions,
            List<IGGGameItem> inApps) {
        LogUtils.i(TAG, "onLoadFinished");
        // After destroy the listener is never called, even with a finished result.
        if (listener != null && !destroyed.get()) {
            LogUtils.i(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(error, mergeItems(subscriptions, inApps));
        }
        if (destroyed.get()) {
            releaseResources();
        }
        // Must run last, because clearing loading is what allows start to be called again.
        resetState();
    }

    private void notifyCachedItems() {
        if (count == 0
                && listener != null
                && !destroyed.get()) {
            // Only called in the beginning to get cached payment items.
            listener.onLoadCachePaymentItemsFinished(CacheLoadingManager.getInstance().getAllItems());
        }
    }

    private void resetState() {
        listener = null;
        count = 0;
        cardsResult = null;
        loading.set(false);
    }

    private void releaseResources() {
        itemsComposer.destroy();
        // A cancelled Timer cannot schedule new tasks, so the manager cannot run another session
        // after this.
        timer.cancel();
    }

    /**
     * Returns a new list with the subscriptions first, then the in-app items. Null or empty inputs
     * give an empty list.
     */
    private List<IGGGameItem> mergeItems(List<IGGGameItem> subscriptions, List<IGGGameItem> inApps) {
        List<IGGGameItem> items = new ArrayList<IGGGameItem>();
        if (subscriptions != null && subscriptions.size() > 0) {
            items.addAll(subscriptions);
        }
        if (inApps != null && inApps.size() > 0) {
            items.addAll(inApps);
        }
        return items;
    }
}
