/*
 * Runs repayment of Google Play items on one PaymentFlow. initialize builds the flow, an item
 * loader and a purchase querier, then waits for the flow's preparing callback to mark the object
 * ready. repay starts a purchase for one item and remembers that item; the flow's purchase-state
 * callbacks on this object turn each outcome into IIGGRepaymentListener calls for it.
 * queryProducts loads items, keeps those of category 11 as products, caches them process-wide and
 * asks the querier whether any existing purchase matches one of them.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.flow.PaymentFlow;
import com.syvitia.sdk.payment.flow.composing.ItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.purchase.InventoryQuerier;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 补单管理类
 */
public class IGGRepayment implements IIGGRepayment,IIGGPurchaseStateListener {

    private static final String TAG = "IGGRepayment";

    private Activity activity;
    private PaymentFlow flow;
    private ItemsLoadingManager composingPayment;
    /**
     * Defaults to reading the IGGID from the current session. A replacement must be set before
     * initialize, which reads the ID once.
     */
    private IGGRepaymentCompatProxy compatProxy = new DefaultRepaymentCompatProxy();
    /**
     * initializing blocks a second initialize until onIGGPurchasePreparingFinished clears it,
     * initialized blocks every call after that, and available records whether preparing finished
     * without error.
     */
    private AtomicBoolean initializing = new AtomicBoolean(false);
    private boolean initialized = false;
    private boolean available = false;
    private IIGGRepaymentListener listener;
    private InventoryQuerier transactionQuery;
    private IGGRepaymentItem repaymentItem;

    @Override
    public void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy) {
        compatProxy = proxy;
    }

    @Override
    public void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener listener) {

        if (initialized) {
            LogUtils.w(TAG, "Do not repeatedly call initialize !");
            return;
        }
        // compareAndSet lets only one caller start initialization, even when two callers get past
        // the initialized check together.
        if (!initializing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
            return;
        }

        this.activity = activity;
        String iggId = compatProxy.getIGGID();
        flow = new PaymentFlow(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, IGGSDK.sharedInstance().getGameId(), iggId);

        // This loader always sorts by "android" and fetches third-platform prices, whatever the
        // shared payment configure says.
        composingPayment = new ItemsLoadingManager(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, iggId, "android", true);

        transactionQuery = new InventoryQuerier(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY);

        // The listener is stored before this object is registered with the flow, so any callback
        // delivered after registration finds it set.
        this.listener = listener;
        flow.setPurchaseStateListener(this);
    }

    @Override
    public void destroy() {

        if (flow != null) {
            flow.destroy();
        }

        if (composingPayment != null) {
            composingPayment.destroy();
        }

        if (transactionQuery != null) {
            transactionQuery.destroy();
        }
    }

    /**
     * False until the preparing callback arrives, because initializing is still set; after that,
     * true only if preparing reported no error.
     */
    private boolean isAvailable(){
        return available && !initializing.get() && initialized;
    }

    @Override
    public void repay(IGGRepaymentItem item) {
        // When not ready (before the preparing callback or after a preparing error), repay fails
        // at once with 120701 and starts no purchase.
        if (!isAvailable()) {
            listener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), item);
            return;
        }

        listener.onTransactionPurchasePurchasing(IGGException.noneException(), item);
        // Only the latest item is remembered, and every later callback reports against it. A
        // second repay before the first finishes sends those reports to the second item.
        repaymentItem = item;
        flow.pay(item.id, null);
    }

    @Override
    public void queryProducts(IQueryRepaymentProductsListener listener) {
        // initialize must have run first, since the loader and querier are built there. Each call
        // gets a fresh ProductQueryListener, so the one-query limit applies per call.
        composingPayment.start(new ProductQueryListener(transactionQuery, listener));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return flow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIGGPurchasePreparingFinished(IGGException exception) {
        // Any preparing result ends initialization, so initialize cannot be retried after an
        // error; the error only leaves available false.
        initialized = true;
        initializing.set(false);
        if (exception.isNone()) {
            available = true;
        } else {
            available = false;
        }
    }

    @Override
    public void onIGGPurchaseStartingFinished(IGGException exception) {
        // A start that failed is passed on as failure 120701; one that finished with no error is not.
        if (exception.isOccurred()) {
            listener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), repaymentItem);
        }
    }

    @Override
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem purchasedItem) {

    }

    @Override
    public void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase clientPurchase, IGGPaymentGatewayResult gatewayResult) {
        // Reports the remembered item as finished with a none exception, whatever exception or
        // gatewayResult the flow passes.
        listener.onTransactionPurchaseFinished(IGGException.noneException(), repaymentItem);
    }

    @Override
    public void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase) {
        // Gateway failures become 120702 through onGatewayFailed. User cancellation becomes
        // 120704, and setup or purchase failures become 120703, both through
        // onTransactionPurchaseFailed.
        if (type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
            listener.onGatewayFailed(IGGExceptionUtils.instantiatedIGGException("120702", "10"), repaymentItem);
        } else if (type == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
            listener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120704", "10"), repaymentItem);
        } else {
            listener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120703", "10"), repaymentItem);
        }
    }

    @Override
    public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase clientPurchase) {
        // Tells the listener that the remembered item was purchased on the platform side; the
        // gateway outcome is reported separately through onIGGPurchaseFinished or
        // onIGGPurchaseFailed.
        listener.onTransactionPurchasePurchased(IGGException.noneException(), repaymentItem);
    }

    private static class ProductQueryListener implements IIGGLoadItemsListener {

        /**
         * Set on the first query, so that when both the cached-item and the network-item callbacks
         * fire, only the first one calls queryPurchases.
         */
        private boolean queried = false;
        private InventoryQuerier transactionQuery;
        private IQueryRepaymentProductsListener listener;

        public ProductQueryListener(InventoryQuerier transactionQuery, IQueryRepaymentProductsListener listener) {
            this.transactionQuery = transactionQuery;
            this.listener = listener;
        }

        @Override
        public void onPaymentItemsLoadFinished(IGGException exception, final List<IGGGameItem> items) {
            // The load exception is not checked. Null or empty items leave the cache untouched,
            // and queryTransactions then falls back to cached products.
            List<IGGProduct> products = convertToProducts(items);
            cacheProducts(products);
            queryTransactions(items);
        }

        @Override
        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {

            queryTransactions(items);
        }

        private void queryTransactions(final List<IGGGameItem> items) {
            List<IGGProduct> products = convertToProducts(items);
            // Falls back to the last non-empty list cached by any earlier load. This is null if
            // nothing was cached yet, and then the listener receives null products.
            if (products == null || products.size() == 0) {
                products = ProductCache.sharedInstance().getProducts();
            }

            // Example: cached items arrive first and start the query. Network items that arrive
            // later still refresh the cache, but no second query is made, so the listener hears
            // once.
            if (!queried && listener != null) {
                queried = true;
                final List<IGGProduct> finalProducts = products;
                transactionQuery.queryPurchases(new InventoryQuerier.InventoryCallback() {
                    @Override
                    public void onPurchasesQueried(IGGException exception, List<IGGPaymentClientPurchase> purchases) {

                        LogUtils.i(TAG, "query transactions finish");

                        // The query's own exception is passed on.
                        listener.onQueried(exception, hasMatchingOrder(purchases, finalProducts), finalProducts);
                    }
                });
            }
        }

        private boolean hasMatchingOrder(List<IGGPaymentClientPurchase> serverOrders, List<IGGProduct> clientOrders) {
            // Example: products with ids "101" and "202" and a purchase whose SKU is "202" give
            // true; a null or empty list on either side gives false.
            if (serverOrders != null && serverOrders.size() > 0 && clientOrders != null && clientOrders.size() > 0) {
                for (IGGPaymentClientPurchase serverOrder : serverOrders) {
                    for (IGGProduct clientOrder : clientOrders) {
                        if (TextUtils.equals(clientOrder.id, serverOrder.getSku())) {
                            LogUtils.i(TAG, "find a order with same order id from orders.");
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        private void cacheProducts(List<IGGProduct> products) {
            if (products != null && products.size() > 0) {
                ProductCache.sharedInstance().setProducts(products);
            }
        }

        private List<IGGProduct> convertToProducts(final List<IGGGameItem> items) {
            List<IGGProduct> products = new ArrayList<>();
            if (items != null && items.size() > 0) {
                for (IGGGameItem item : items) {
                    // Only category 11 items become products; the rest are skipped, so a list with
                    // none of them yields an empty list, never null.
                    if (item.getCategory() == 11) {
                        IGGProduct product = new IGGProduct();
                        // The numeric item ID becomes the product ID as text (101 becomes "101"),
                        // which is the form compared with purchase SKUs.
                        product.id = String.valueOf(item.getId());
                        product.price = item.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        // No symbol is supplied; the currency code and the micros amount carry the
                        // price.
                        product.currencySymbol = "";
                        product.currencyCode = item.getPurchase().getThirdPlatformPriceCurrencyCode();
                        product.priceAmountMicros = item.getPurchase().getGooglePlayPriceAmountMicros();
                        products.add(product);
                    }
                }
            }
            return products;
        }
    }

    /**
     * Process-wide holder for the last non-empty product list, shared by every
     * ProductQueryListener; destroy does not clear it.
     */
    private static class ProductCache {

        private static ProductCache instance;

        /**
         * Synchronized so that concurrent first calls create a single instance.
         */
        public static synchronized ProductCache sharedInstance() {
            if (instance == null) {
                instance = new ProductCache();
            }
            return instance;
        }

        /**
         * Null until the first setProducts; the caller's list is stored as given.
         */
        private List<IGGProduct> products;

        public void setProducts(List<IGGProduct> products) {
            this.products = products;
        }

        public List<IGGProduct> getProducts() {
            return products;
        }
    }
}
