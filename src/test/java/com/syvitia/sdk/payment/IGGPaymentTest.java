/*
 * Exercises IGGPayment and its flow classes against the test server and the IabHelper (Google
 * Play) and IapHelper (Samsung) test stores. It covers loading items and pricing them per store,
 * mapping server answers to load error codes, paying through the gateway, subscribing, polling
 * unconsumed purchases, and Samsung's order-serial step. PaymentTestBase supplies payment(),
 * recorder(), the events list of "kind:code" strings, awaitEvents, lastBody, count, idleFor and
 * cleanups. The store helpers are primed through static methods before the call that reads them,
 * and each test checks events in the order they were recorded.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.trivialdrives.util.IabHelper;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentCardsLoader;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsComposer;
import com.syvitia.sdk.payment.flow.purchase.QueryPurchasesSchedule;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's shop and purchases through IGGPayment, against the stand-in server and stores. */
@RunWith(RobolectricTestRunner.class)
public class IGGPaymentTest extends PaymentTestBase {

    /**
     * Load answer with user_limit true, a subscription card 2001 given as a JSON string, and
     * in-app cards 1001 and 1002.
     */
    private static final String ITEMS = "{\"error\":{\"code\":0},\"data\":{\"user_limit\":true,\"device_limit\":false,"
            + "\"sub_card\":\"[{\\\"id\\\":2001}]\",\"card_data\":[{\"id\":1001,\"category\":11},{\"id\":1002}]}}";

    /**
     * Each finished load is recorded as loaded:code in events and its items are kept. The
     * cached-items callback only stores its list and adds no event.
     */
    private IGGPayment.IGGPaymentItemsListener itemsListener(final AtomicReference<List<IGGGameItem>> loaded,
                                                             final AtomicReference<List<IGGGameItem>> cached) {
        return new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) {
                events.add("loaded:" + code(e));
                loaded.set(items);
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
                cached.set(items);
            }
        };
    }

    /**
     * Renders each item as id=price/original price/micros, so an item no store priced shows
     * null/null/0.
     */
    private static String describe(List<IGGGameItem> items) {
        StringBuilder sb = new StringBuilder();
        for (IGGGameItem item : items) {
            sb.append(item.getId()).append('=').append(item.getPurchase().getThirdPlatformCurrencyPrice()).append('/')
                    .append(item.getPurchase().getThirdPlatformOriginalCurrencyPrice()).append('/')
                    .append(item.getPurchase().getGooglePlayPriceAmountMicros()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void itemsComeWithStorePricesQueriedUnderTheirOwnType() throws Exception {
        IabHelper.addSkuDetails(sku(IabHelper.ITEM_TYPE_INAPP, "1001", "$0.99", 990000, "$1.99"));
        IabHelper.addSkuDetails(sku(IabHelper.ITEM_TYPE_SUBS, "2001", "$4.99", 4990000, "$4.99"));
        // Listed under the other type: must not be applied.
        IabHelper.addSkuDetails(sku(IabHelper.ITEM_TYPE_SUBS, "1002", "$9.99", 9990000, "$9.99"));
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "10001");
        AtomicReference<List<IGGGameItem>> loaded = new AtomicReference<>();

        assertTrue(payment.loadItems(itemsListener(loaded, new AtomicReference<List<IGGGameItem>>())));
        assertEquals(Arrays.asList("loaded:none"), awaitEvents(1));

        // Subscriptions come first, then in-app items. 1002 stays unpriced because its sku is
        // listed only under the subscription type.
        assertEquals("2001=$4.99/$4.99/4990000 1001=$0.99/$1.99/990000 1002=null/null/0", describe(loaded.get()));
        // For Google Play, the first line of the items request carries platform=android.
        assertTrue(server.lastRequest("/client/payment/items").split("\r\n")[0].contains("platform=android"));
    }

    @Test
    public void aFailedStoreQueryFailsComposing() throws Exception {
        // A Google Play query answered with 6 passes 6 through as the compose error, while
        // Samsung's -1001 from product details becomes 120902.
        IabHelper.answerQueries(6);
        IGGPaymentItemsComposer composer = new IGGPaymentItemsComposer(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        cleanups.add(composer::destroy);
        composer.compose(new ArrayList<IGGGameItem>(), new ArrayList<IGGGameItem>(), (e, subs, inApps) -> events.add("composed:" + code(e)));
        IapHelper.answerProductsDetails(-1001);
        IGGPaymentItemsComposer samsung = new IGGPaymentItemsComposer(activity, IGGSDKConstant.PaymentType.SAMSUNG);
        cleanups.add(samsung::destroy);
        // Samsung compose accepts null for the subscription list.
        samsung.compose(null, new ArrayList<IGGGameItem>(), (e, subs, inApps) -> events.add("composed:" + code(e)));
        assertEquals(Arrays.asList("composed:6", "composed:120902"), awaitEvents(2));
    }

    @Test
    public void samsungItemsComeWithTheStorePricesTheStoreKnows() throws Exception {
        IapHelper.addProductDetails(new ProductVo("{\"itemId\":\"1001\",\"itemPrice\":1.5,"
                + "\"itemPriceString\":\"1,50 EUR\",\"currencyCode\":\"EUR\"}"));
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.SAMSUNG, "10001");
        AtomicReference<List<IGGGameItem>> loaded = new AtomicReference<>();

        assertTrue(payment.loadItems(itemsListener(loaded, new AtomicReference<List<IGGGameItem>>())));
        assertEquals(Arrays.asList("loaded:none"), awaitEvents(1));

        // The Samsung price 1.5 becomes 1500000 micros, that is 1.5 times one million. Only 1001
        // is known to the store, so 2001 and 1002 stay unpriced and without a currency code.
        assertEquals("2001=null/null/0 1001=1,50 EUR/1,50 EUR/1500000 1002=null/null/0", describe(loaded.get()));
        assertEquals("EUR", loaded.get().get(1).getPurchase().getThirdPlatformPriceCurrencyCode());
        assertNull(loaded.get().get(2).getPurchase().getThirdPlatformPriceCurrencyCode());
        assertTrue(server.lastRequest("/client/payment/items").split("\r\n")[0].contains("platform=samsung"));
    }

    @Test
    public void aFailedLoadFirstHandsBackTheCachedItemsAndTheLimitOfTheLastLoad() throws Exception {
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "10001");
        // The limit is 0 before any load. ITEMS has user_limit true, which reads back as 1 after
        // the first load.
        assertEquals(0, payment.getPurchaseLimit());
        server.answer("/client/payment/items", 200, null, ITEMS);
        AtomicReference<List<IGGGameItem>> loaded = new AtomicReference<>();
        AtomicReference<List<IGGGameItem>> cached = new AtomicReference<>();
        payment.loadItems(itemsListener(loaded, cached));
        awaitEvents(1);
        assertEquals(1, payment.getPurchaseLimit());

        // When the second load fails with 500, the items cached by the first load come back
        // through onLoadCachePaymentItemsFinished, and the limit keeps its last value.
        server.answer("/client/payment/items", 500, null, "");
        payment.loadItems(itemsListener(loaded, cached));
        // The cached list arrives asynchronously, so the test polls with idleFor(10) for up to 20
        // s.
        long end = System.currentTimeMillis() + 20000;
        while (cached.get() == null && System.currentTimeMillis() < end) {
            idleFor(10);
        }
        assertEquals("2001 1001 1002", describe(cached.get()).replaceAll("=null/null/0", ""));
        assertEquals(1, payment.getPurchaseLimit());

        // An empty user id makes loadItems return false and report 120105 right away.
        IGGPayment noUser = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "");
        assertTrue(!noUser.loadItems(itemsListener(loaded, cached)));
        assertEquals("loaded:120105", events.get(events.size() - 1));
    }

    @Test
    public void serverAnswersMapToTheLoadErrorCodes() throws Exception {
        // Each row gives status, body, expected code and expected underlying code. Error code 7
        // becomes 120104 over 7, a 500 becomes 120102 over 6000, and an empty card_data becomes
        // 120103 with no underlying exception.
        String[][] cases = {
                {"200", "{\"error\":{\"code\":7},\"data\":{}}", "120104", "7"},
                {"500", "", "120102", "6000"},
                {"200", "{\"error\":{\"code\":0},\"data\":{\"card_data\":[]}}", "120103", ""},
        };
        for (String[] c : cases) {
            server.answer("/client/payment/items", Integer.parseInt(c[0]), null, c[1]);
            final AtomicReference<IGGException> error = new AtomicReference<>();
            new IGGPaymentCardsLoader("10001", "android").loadItems(new IGGPaymentCardsLoader.IGGPaymentCardsLoadedListener() {
                @Override
                public void onPaymentCardsLoaded(IGGException e, IGGPaymentCardsLoader.Result result) {
                    error.set(e);
                }
            });
            IGGException e = await(error);
            assertEquals(c[2], e.getCode());
            assertEquals(c[3], e.getUnderlyingException() == null ? "" : e.getUnderlyingException().getCode());
        }
    }

    @Test
    public void unpaidPurchasesAreCancelledOrFailedAndNeverReachTheGateway() throws Exception {
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "10001");
        // A pay before initialize adds no event, since only three events are expected in all.
        payment.pay("1002", null);
        payment.initialize(recorder());
        assertTrue(payment.isAvailable());
        // With no purchase answer primed the store reports a cancel (-3); after answerPurchases(6)
        // the purchase fails with -1. Neither case posts to the gateway.
        payment.pay("1002", null);
        IabHelper.answerPurchases(6);
        payment.pay("1002", null);

        assertEquals(Arrays.asList("preparing:none", "failed:IAB_CANCELED:-3:-", "failed:IAB_PURCHASE:-1:-"), awaitEvents(3));
        assertEquals(0, count("POST /client/payment/gateway"));
    }

    @Test
    public void aPaidPurchaseGoesThroughTheGatewayAndIsConsumed() throws Exception {
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "10001");
        payment.initialize(recorder());
        IabHelper.answerPurchases(IabHelper.BILLING_RESPONSE_RESULT_OK);
        payment.pay("1002", new IGGPaymentPayload("s1", "c1"));

        // The purchase is posted to the gateway, which answers with order G-0001, and is then
        // consumed, so the store owns nothing.
        assertEquals(Arrays.asList("preparing:none", "finished:none:1002:G-0001"), awaitEvents(2));
        assertTrue(IabHelper.owned().isEmpty());
        String body = lastBody("/client/payment/gateway");
        assertTrue(body, body.contains("product_id=1002") && body.contains("iggid=10001") && body.contains("server_id"));
    }

    @Test
    public void aGatewayFailureIsReportedAndThePurchaseStaysUnconsumed() throws Exception {
        // Gateway error 1203 is reported as an IGG_GATEWAY failure, and the purchase is left owned
        // rather than consumed.
        server.answer("/client/payment/gateway", 200, null, "{\"error\":{\"code\":1203}}");
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "10001");
        payment.initialize(recorder());
        IabHelper.answerPurchases(IabHelper.BILLING_RESPONSE_RESULT_OK);
        payment.pay("1002", null);

        assertEquals(Arrays.asList("preparing:none", "failed:IGG_GATEWAY:1203:1002"), awaitEvents(2));
        assertEquals(1, IabHelper.owned().size());
    }

    @Test
    public void aSubscriptionBoughtWithPayMustBeSubscribedTo() throws Exception {
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "10001");
        payment.loadItems(itemsListener(new AtomicReference<List<IGGGameItem>>(), new AtomicReference<List<IGGGameItem>>()));
        awaitEvents(1);
        payment.initialize(recorder());
        // Paying for 2001, which the earlier load marked as a subscription, ends in a subscribe
        // event; subscribeTo then completes it, and the gateway receives item_type=subs.
        payment.pay("2001", null);
        IabHelper.answerPurchases(IabHelper.BILLING_RESPONSE_RESULT_OK);
        payment.subscribeTo("2001", null);

        assertEquals(Arrays.asList("loaded:none", "preparing:none", "subscribe:2001", "finished:none:2001:G-0001"), awaitEvents(4));
        assertTrue(lastBody("/client/payment/gateway").contains("item_type=subs"));
    }

    @Test
    public void pollingSendsUnconsumedPurchasesAtTheStoredIntervalUntilDestroyed() throws Exception {
        // Stopping a schedule that never started is harmless.
        new QueryPurchasesSchedule(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY).stop();
        // A one-second retry interval is stored before initialize. The purchase owned at start is
        // sent during initialization, and 1002, added later, is picked up by a later poll.
        new IGGPaymentStorage(activity).saveRetryInterval(1);
        IabHelper.addOwned(owned("1001", "t-1"));
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "10001");
        payment.initialize(recorder());
        assertEquals("finished:none:1001:G-0001", awaitEvents(2).get(1));
        assertTrue(IabHelper.owned().isEmpty());

        IabHelper.addOwned(owned("1002", "t-2"));
        assertEquals("finished:none:1002:G-0001", awaitEvents(3).get(2));

        // After destroy, polling stops: a purchase added afterwards stays owned, and no event
        // appears within 2.5 s.
        payment.destroy();
        IabHelper.addOwned(owned("1001", "t-3"));
        idleFor(2500);
        assertEquals(3, events.size());
        assertEquals(1, IabHelper.owned().size());
    }

    @Test
    public void samsungAsksTheServerForAnOrderSerialFirst() throws Exception {
        // A session with IGGID 10001 is set before this Samsung pay.
        IGGSession.currentSession = IGGSession.generateSession(IGGSDKConstant.IGGLoginType.GUEST, "10001", "AK", false, "", "", "");
        IGGPayment payment = payment(IGGSDKConstant.PaymentType.SAMSUNG, "10001");
        payment.initialize(recorder());
        IapHelper.answerPayments(IapHelper.IAP_ERROR_NONE);
        payment.pay("1002", new IGGPaymentPayload("s1", "c1"));
        assertEquals("finished:none:1002:G-0001", awaitEvents(2).get(1));
        assertTrue(IapHelper.owned().isEmpty());
        // The order id from the order_serial answer is passed on to the gateway, and the serial is
        // requested exactly once.
        assertTrue(lastBody("/client/payment/gateway").contains("order_id=SAMSUNG-ORDER-0001"));
        assertEquals(1, count("POST /client/payment/samsung/order_serial"));

        // A failing order_serial answer makes the purchase fail with code 120904.
        server.answer("/client/payment/samsung/order_serial", 200, null, "{\"error\":{\"code\":3}}");
        payment.pay("1002", new IGGPaymentPayload("s1", "c1"));
        assertEquals("failed:IAB_PURCHASE:120904:-", awaitEvents(3).get(2));
    }
}
