/*
 * Stand-in for Samsung In-App Purchase's ProductVo (com.samsung.android.sdk.iap.lib), which is not
 * available here: a product's details, read from its JSON (itemId, itemPrice, itemPriceString,
 * currencyCode).
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVo {
    private final String jsonString;
    private final String itemId;
    private final double itemPrice;
    private final String itemPriceString;
    private final String currencyCode;

    public ProductVo(String jsonString) throws JSONException {
        JSONObject o = new JSONObject(jsonString);
        this.jsonString = jsonString;
        this.itemId = o.getString("itemId");
        this.itemPrice = o.optDouble("itemPrice");
        this.itemPriceString = o.optString("itemPriceString");
        this.currencyCode = o.optString("currencyCode");
    }

    public String getItemId() {
        return itemId;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getJsonString() {
        return jsonString;
    }
}
