/*
 * Stand-in for Samsung In-App Purchase's PurchaseVo (com.samsung.android.sdk.iap.lib), which is not
 * available here: a bought item, read from its JSON (itemId, purchaseId, passThroughParam, consumable).
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {
    private final String jsonString;
    private final String itemId;
    private final String purchaseId;
    private final String passThroughParam;
    private final boolean consumable;

    public PurchaseVo(String jsonString) throws JSONException {
        JSONObject o = new JSONObject(jsonString);
        this.jsonString = jsonString;
        this.itemId = o.getString("itemId");
        this.purchaseId = o.getString("purchaseId");
        this.passThroughParam = o.optString("passThroughParam", null);
        this.consumable = o.optBoolean("consumable");
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public boolean getIsConsumable() {
        return consumable;
    }

    public String getJsonString() {
        return jsonString;
    }
}
