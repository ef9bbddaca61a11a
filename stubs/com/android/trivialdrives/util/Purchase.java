/*
 * Stand-in for the TrivialDrive in-app billing helper's purchase (com.android.trivialdrives.util),
 * which is not available here: an item type plus the store's purchase JSON and its signature.
 */
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = o.optString("orderId");
        // productId and purchaseToken are required here and throw JSONException when absent; the
        // real class reads them with optString, taking the token from "token" or else
        // "purchaseToken".
        this.sku = o.getString("productId");
        this.token = o.getString("purchaseToken");
        this.developerPayload = o.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
