/*
 * Fills server-side game items with store prices from a PaymentClient built for the given payment
 * type. compose turns each item's ID into a SKU string, asks the client for details on the in-app
 * and subscription SKUs, and then writes the price fields from each matching detail into the items
 * in place. The callback then gets the query's error and the same list objects it was given,
 * whether or not the query failed.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.client.iab.IabPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.ItemDetailsFinishedListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Compose payment items from third party
 */
public class IGGPaymentItemsComposer implements InitializationListener {
    private static final String TAG =
            "IGGPaymentItemsComposer";

    /**
     * Created in the constructor and kept until destroy is called.
     */
    private PaymentClient client;

    /**
     * Creates the payment client for the given payment type.
     *
     * @param activity The current activity.
     * @param type  Refer to <code>IGGSDKConstant.PaymentType</code>
     */
    public IGGPaymentItemsComposer(Activity activity, IGGSDKConstant.PaymentType type) {
        client = new PaymentClient(activity, type);
        // Only an IabPaymentClient delegate gets this composer as its initialization listener, and
        // onInitialized does nothing with it.
        if (client.getDelegate() instanceof IabPaymentClient) {
            client.setInitializationListener(this);
        }
    }

    /**
     * Compose SkuDetails information to sub items and in app items from third party.
     */
    public void compose(ArrayList<IGGGameItem> subItems, ArrayList<IGGGameItem> inAppItems,
                        final ComposeCallback callback) {
        querySkuDetails(subItems, inAppItems, callback);
    }

    /**
     * Query ItemDetails from third party
     */
    private void querySkuDetails(final ArrayList<IGGGameItem> subItems, final ArrayList<IGGGameItem> inAppItems,
                                 final ComposeCallback callback) {
        // A null list gives an empty SKU list, so the query still runs and the callback still
        // fires.
        ArrayList<String> subSKUs = new ArrayList<String>();
        ArrayList<String> inAppSKUs = new ArrayList<String>();

        if (subItems != null) {
            for (IGGGameItem item : subItems) {
                LogUtils.i(TAG, "Sub item ID:" + item.getId());
                subSKUs.add(String.valueOf(item.getId()));
            }
        }

        if (inAppItems != null) {
            for (IGGGameItem item : inAppItems) {
                LogUtils.i(TAG, "InApp item ID:" + item.getId());
                inAppSKUs.add(String.valueOf(item.getId()));
            }
        }

        // The client takes in-app SKUs first and subscription SKUs second.
        client.queryItemDetails(inAppSKUs, subSKUs, new ItemDetailsFinishedListener() {

            @Override
            public void onQueryItemDetailsFinished(IGGException error,
                          List<IGGPaymentClientSkuDetails> itemDetails) {

                // Both lists are matched against the full detail list, so an ID present in both
                // lists gets prices in both.
                applySkuDetails(itemDetails, subItems);
                applySkuDetails(itemDetails, inAppItems);

                // The query's error is passed on unchanged. Items that were matched keep their new
                // prices even when the error is set.
                notifyCallback(error, callback, subItems,
                        inAppItems);
            }
        });

    }

    /**
     * Iteration SkuDetails and apply to IGGGameItems.
     */
    private void applySkuDetails(List<IGGPaymentClientSkuDetails> skuDetailsList,
                                 List<IGGGameItem> purchaseItems) {
        // Compares every detail with every item. An item whose ID matches no SKU keeps whatever
        // prices it already had. A failed query may bring no details.
        if (purchaseItems != null && skuDetailsList != null) {
            for (IGGPaymentClientSkuDetails skuDetail : skuDetailsList) {

                LogUtils.i(TAG, "SkuDetails ID:" + skuDetail.getSku()
                        + ", SkuDetails Price:" + skuDetail.getPrice()
                        + ", SkuDetails Price Currency Code:"
                        + skuDetail.getPriceCurrencyCode()
                        + ", SkuDetails OriginalPrice： "
                        + skuDetail.getOriginalPrice());

                for (IGGGameItem purchaseItem : purchaseItems) {
                    fillThirdPartyPrice(skuDetail, purchaseItem);
                }
            }
        }
    }

    /**
     * Compare the SkuDetails ID and IGGGameItem ID, and fill in price and currency code
     */
    private void fillThirdPartyPrice(IGGPaymentClientSkuDetails skuItem,
                                     IGGGameItem purchaseItem) {
        // The catch means a bad item, such as one whose ID or purchase is null and throws, is only
        // logged, and the remaining items are still processed.
        try {
            if (TextUtils.equals(purchaseItem.getId().toString(),
                    skuItem.getSku())) {
                // Copies four values from the matching detail: the micros amount, the formatted
                // price, the currency code and the original price.
                purchaseItem.getPurchase().setGooglePlayPriceAmountMicros(skuItem.getPriceAmountMicros());
                purchaseItem.getPurchase().setThirdPlatformCurrencyPrice(skuItem.getPrice());
                purchaseItem.getPurchase().setThirdPlatformPriceCurrencyCode(
                        skuItem.getPriceCurrencyCode());
                purchaseItem.getPurchase().setThirdPlatformOriginalCurrencyPrice(skuItem.getOriginalPrice());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "fillThirdPlatformPrice", e);
        }

    }

    private void notifyCallback(final IGGException error,
                                final ComposeCallback callback,
                                final List<IGGGameItem> subItems,
                                final List<IGGGameItem> inAppItems) {
        // With a null callback the items are still updated but no one is told.
        if (callback != null) {
            callback.onComposed(error, subItems, inAppItems);
        }
    }

    /**
     * Destroy the payment client instance.
     */
    public void destroy() {
        if (client != null) {
            LogUtils.i(TAG, "IGGPaymentItemsComposer destroy:" + client);
            client.destroy();
        }
    }

    /**
     * subItems and inAppItems are the same objects passed to compose, now holding any prices that
     * matched.
     */
    public interface ComposeCallback {
        void onComposed(IGGException error, List<IGGGameItem> subItems,
                        List<IGGGameItem> inAppItems);
    }

    /**
     * compose does not wait for initialization, so the result reported here is ignored.
     */
    @Override
    public void onInitialized(IGGException error) {
    }

}
