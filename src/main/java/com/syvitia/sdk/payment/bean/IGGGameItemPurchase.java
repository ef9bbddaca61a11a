/*
 * Plain setters and getters; nothing is checked or derived, so a price never set reads as 0 or
 * null.
 */
package com.syvitia.sdk.payment.bean;

/**
 * The store's prices of one IGGGameItem, empty until the items are composed with the store.
 */
public class IGGGameItemPurchase {

    /**
     * Google Play's micros: one currency unit is 1,000,000, so 990000 means 0.99.
     */
    private long googlePlayPriceAmountMicros;
    /**
     * The three third-platform values are kept as text and set independently of the Google Play
     * amount.
     */
    private String thirdPlatformCurrencyPrice;
    private String thirdPlatformPriceCurrencyCode;
    private String thirdPlatformOriginalCurrencyPrice;

    public long getGooglePlayPriceAmountMicros() {
        return googlePlayPriceAmountMicros;
    }

    public void setGooglePlayPriceAmountMicros(long micros) {
        this.googlePlayPriceAmountMicros = micros;
    }

    public String getThirdPlatformCurrencyPrice() {
        return thirdPlatformCurrencyPrice;
    }

    public void setThirdPlatformCurrencyPrice(String price) {
        this.thirdPlatformCurrencyPrice = price;
    }

    public String getThirdPlatformPriceCurrencyCode() {
        return thirdPlatformPriceCurrencyCode;
    }

    public void setThirdPlatformPriceCurrencyCode(String code) {
        this.thirdPlatformPriceCurrencyCode = code;
    }

    public String getThirdPlatformOriginalCurrencyPrice() {
        return thirdPlatformOriginalCurrencyPrice;
    }

    public void setThirdPlatformOriginalCurrencyPrice(String price) {
        this.thirdPlatformOriginalCurrencyPrice = price;
    }
}
