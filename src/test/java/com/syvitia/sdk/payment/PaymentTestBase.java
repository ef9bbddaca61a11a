/*
 * Shared fixture for payment tests, built on StandInTestBase. Before each test it resets the
 * static state of both store helpers and builds a Robolectric activity. After each test it runs
 * every registered cleanup and then resets the stores again. Tests append listener callbacks to
 * the events list and wait with awaitEvents, which drives the main looper, because callbacks can
 * come from worker threads or be posted to the main thread. The helpers build the store's JSON
 * records, and payment() builds an IGGPayment with game id "1051" and registers its destroy for
 * teardown.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.service.StandInTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Stand-in server and stores, an activity, and a log of what the payment listeners heard. */
public abstract class PaymentTestBase extends StandInTestBase {

    protected Activity activity;
    /**
     * The list is synchronized because worker threads may append to it while the test thread reads
     * it. awaitEvents hands back a copy, so events that arrive later cannot change a list that is
     * already being asserted.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The cleanups run in the order they were added, before the stores are reset in
     * tearDownStores.
     */
    protected final List<Runnable> cleanups = new ArrayList<>();

    @Before
    public void setUpStores() {
        // Both helpers are reset through static calls, so their state outlives a single test.
        // Resetting here as well as in @After starts every test from the same store state.
        IabHelper.reset();
        IapHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownStores() {
        for (Runnable r : cleanups) {
            r.run();
        }
        IabHelper.reset();
        IapHelper.reset();
    }

    protected static String code(IGGException e) {
        // An exception that did not occur is written as "none" rather than as its code, so each
        // event string shows success or failure directly.
        return e.isOccurred() ? e.getCode() : "none";
    }

    /** Runs the main looper until n events were heard (or 20 s passed), then returns them. */
    protected List<String> awaitEvents(int n) throws InterruptedException {
        // The deadline is 20000 ms. On timeout this returns whatever has arrived and does not
        // fail, so the assertEquals that follows reports the shortfall.
        idleUntil(() -> events.size() >= n, 20000);
        return new ArrayList<>(events);
    }

    protected void idleFor(long millis) throws InterruptedException {
        // The condition never holds, so the main looper is always idled for the full time given.
        idleUntil(() -> false, millis);
    }

    protected static SkuDetails sku(String type, String id, String price, long micros, String originalPrice) throws Exception {
        // For example, sku(ITEM_TYPE_INAPP, "1001", "$0.99", 990000, "$1.99") gives productId
        // 1001, price $0.99, price_amount_micros 990000, currency USD and original_price $1.99.
        // The currency is always USD.
        return new SkuDetails(type, "{\"productId\":\"" + id + "\",\"price\":\"" + price + "\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\",\"original_price\":\"" + originalPrice + "\"}");
    }

    protected static Purchase owned(String sku, String token) throws Exception {
        // Every owned purchase has the same orderId, "GPA.OLD". Only the sku and the purchase
        // token change between calls.
        return new Purchase(IabHelper.ITEM_TYPE_INAPP, "{\"orderId\":\"GPA.OLD\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\"}", "");
    }

    protected IGGPayment payment(com.syvitia.sdk.IGGSDKConstant.PaymentType type, String iggId) {
        IGGPayment payment = new IGGPayment(activity, type, "1051", iggId, false);
        cleanups.add(payment::destroy);
        return payment;
    }

    /** The game's listener as IGGPayment.initialize takes it, writing each callback to events. */
    protected IGGPayment.IGGPurchaseListener recorder() {
        return new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException e) {
                events.add("preparing:" + code(e));
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException e) {
                events.add("starting:" + code(e));
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) {
                events.add("subscribe:" + item.getId());
            }

            @Override
            public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase p, IGGPaymentGatewayResult r) {
                // This callback calls methods on p and r, so it expects a finished purchase to
                // come with both a purchase and a gateway result that are not null.
                events.add("finished:" + code(e) + ":" + p.getSku() + ":" + r.getOrderId());
            }

            @Override
            public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType type, IGGPaymentClientPurchase p) {
                // A failure may come without a purchase, and that case is written as "-".
                events.add("failed:" + type + ":" + code(e) + ":" + (p == null ? "-" : p.getSku()));
            }
        };
    }
}
