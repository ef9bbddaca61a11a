/*
 * Keeps one SKU's store price in a single shape, built either from the billing helper's SkuDetails
 * or from a ProductVo, so readers use the same getters whichever store answered. Every field is
 * final and is set once in a constructor.
 */
package com.syvitia.sdk.payment.bean;

import com.android.trivialdrives.util.SkuDetails;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

/**
 * A store's price of one SKU.
 */
public class IGGPaymentClientSkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String originalPrice;
    private final long priceAmountMicros;

    public IGGPaymentClientSkuDetails(SkuDetails details) {
        sku = details.getSku();
        price = details.getPrice();
        priceCurrencyCode = details.getPriceCurrencyCode();
        originalPrice = details.getOriginalPrice();
        priceAmountMicros = details.getPriceAmountMicros();
    }

    public IGGPaymentClientSkuDetails(ProductVo product) {
        sku = product.getItemId();
        price = product.getItemPriceString();
        priceCurrencyCode = product.getCurrencyCode();
        // ProductVo has no separate original price, so the displayed price string is used again
        // here.
        originalPrice = product.getItemPriceString();
        // Scales to millionths and rounds to the nearest whole unit, so a small floating error
        // still lands on the right value: 4.99 gives 4990000.
        priceAmountMicros = Math.round(product.getItemPrice() * 1000000);
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
