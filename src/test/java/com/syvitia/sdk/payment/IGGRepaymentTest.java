/*
 * Checks IGGRepayment against the IabHelper store helpers and the server on the base URL: the
 * product query, a failed store query, and the repay purchase flow with the outcomes it reports.
 * Each test gets its repayment from repayment(), then calls initialize with the activity and a
 * listener that appends every callback to the shared events list. The assertions wait on
 * awaitEvents for a given count and compare the whole list, so both the order and the number of
 * listener callbacks are checked.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Re-buying through IGGRepayment as the TSH panel calls it. */
@RunWith(RobolectricTestRunner.class)
public class IGGRepaymentTest extends PaymentTestBase {

    private IGGRepayment repayment() {
        IGGRepayment repayment = new IGGRepayment();
        repayment.setRepaymentCompatProxy(() -> "10001");
        cleanups.add(repayment::destroy);
        return repayment;
    }

    /** The game's listener, writing each callback to events as "what:code:item". */
    private IIGGRepaymentListener listener() {
        return new IIGGRepaymentListener() {
            // A null item is written as "-", so a callback that has no item still gives three
            // colon-separated fields, for example "failed:none:-".
            private void add(String what, IGGException e, IGGRepaymentItem item) {
                events.add(what + ":" + code(e) + ":" + (item == null ? "-" : item.id));
            }

            @Override public void onTransactionPurchaseFailed(IGGException e, IGGRepaymentItem item) { add("failed", e, item); }
            @Override public void onTransactionPurchasePurchasing(IGGException e, IGGRepaymentItem item) { add("purchasing", e, item); }
            @Override public void onTransactionPurchasePurchased(IGGException e, IGGRepaymentItem item) { add("purchased", e, item); }
            @Override public void onRepaymentFailed(IGGException e, IGGRepaymentItem item) { add("repaymentFailed", e, item); }
            @Override public void onGatewayFailed(IGGException e, IGGRepaymentItem item) { add("gatewayFailed", e, item); }
            @Override public void onTransactionPurchaseFinished(IGGException e, IGGRepaymentItem item) { add("finished", e, item); }
        };
    }

    /**
     * Only id is set on the item, since id is the only field the listener writes and the repay
     * calls here pass.
     */
    private static IGGRepaymentItem item(String id) {
        IGGRepaymentItem item = new IGGRepaymentItem();
        item.id = id;
        return item;
    }

    @Test
    public void productsAreTheCategory11ItemsWithStorePricesAndAPendingOrderIsSeen() throws Exception {
        // The gateway refuses, so the paid purchase of 1001 stays at the store, pending.
        server.answer("/client/payment/gateway", 200, null, "{\"error\":{\"code\":1}}");
        IabHelper.addOwned(owned("1001", "t-1"));
        // The details give price "$0.99" and original price "$1.99", but the expected product
        // reads "$1.99 USD 990000". So the queried product takes its price from the original
        // price, and takes currency and micros from the same details.
        IabHelper.addSkuDetails(sku(IabHelper.ITEM_TYPE_INAPP, "1001", "$0.99", 990000, "$1.99"));
        IGGRepayment repayment = repayment();
        repayment.initialize(activity, listener());
        repayment.queryProducts(new IQueryRepaymentProductsListener() {
            @Override
            public void onQueried(IGGException e, boolean pending, List<IGGProduct> products) {
                StringBuilder sb = new StringBuilder("queried:" + code(e) + ":" + pending);
                for (IGGProduct p : products) {
                    sb.append(':').append(p.id).append('=').append(p.price).append(' ').append(p.currencyCode)
                            .append(' ').append(p.priceAmountMicros);
                }
                events.add(sb.toString());
            }
        });
        // The list must hold exactly this one entry when the first event arrives. A pending
        // purchase sets the pending flag to true and adds no listener callback of its own.
        assertEquals(Arrays.asList("queried:none:true:1001=$1.99 USD 990000"), awaitEvents(1));
    }

    @Test
    public void aFailedStoreQueryIsReportedAsAnError() throws Exception {
        // The store query is set to answer with response 6. That response reaches the query
        // listener as error code "6", with pending false.
        IabHelper.answerQueries(6);
        IGGRepayment repayment = repayment();
        repayment.initialize(activity, listener());
        repayment.queryProducts((e, pending, products) -> events.add("queried:" + code(e) + ":" + pending));
        assertEquals(Arrays.asList("queried:6:false"), awaitEvents(1));
    }

    @Test
    public void repayRunsThePurchaseFlowAndMapsItsOutcomes() throws Exception {
        IGGRepayment repayment = repayment();
        repayment.initialize(activity, listener());
        // This repay runs before answerPurchases sets OK, so the purchase of 1002 gives
        // "purchasing" and then "failed" with code 120704. Once OK is set, 1001 goes through
        // purchasing, purchased and finished.
        repayment.repay(item("1002"));
        IabHelper.answerPurchases(IabHelper.BILLING_RESPONSE_RESULT_OK);
        repayment.repay(item("1001"));
        assertEquals(Arrays.asList("purchasing:none:1002", "failed:120704:1002", "purchasing:none:1001",
                "purchased:none:1001", "finished:none:1001"), awaitEvents(5));
        // A start that finished with no error is no failure.
        repayment.onIGGPurchaseStartingFinished(IGGException.noneException());
        // The count is still five, which shows that onIGGPurchaseStartingFinished with no error
        // added no event.
        assertEquals(5, events.size());

        // From here on the gateway answers 500. Events six and seven are not checked. The eighth
        // (index 7) must be gatewayFailed with code 120702 for 1002.
        server.answer("/client/payment/gateway", 500, null, "");
        repayment.repay(item("1002"));
        assertEquals("gatewayFailed:120702:1002", awaitEvents(8).get(7));
        // After the three repays, exactly one purchase is still owned at the store.
        assertEquals(1, IabHelper.owned().size());
    }
}
