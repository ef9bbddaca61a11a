/*
 * Stand-in for Samsung In-App Purchase's OwnedProductVo (com.samsung.android.sdk.iap.lib), which is
 * not available here: an owned item, with the same JSON as a purchase.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class OwnedProductVo extends PurchaseVo {
    public OwnedProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
