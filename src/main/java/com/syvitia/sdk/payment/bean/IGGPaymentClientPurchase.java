/*
 * Copies a Google Play purchase or a Samsung purchase into one shape at construction, so later
 * code reads the same getters for both stores. No setter exists, so the fields stay as the
 * constructor set them. createIabHelperPurchase goes the other way and rebuilds a Google Play
 * purchase from the stored type, receipt and signature.
 */
package com.syvitia.sdk.payment.bean;

import com.android.trivialdrives.util.Purchase;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.syvitia.sdk.payment.flow.client.ProductType;
import com.syvitia.util.LogUtils;

/**
 * A purchase as a store reports it. purchaseId is the id the store consumes it by (Google Play's
 * purchase token, Samsung's purchase id); the receipt and signature go to the game's gateway.
 */
public class IGGPaymentClientPurchase {

    private static final String TAG = "IGGPaymentClientPurchase";

    private String itemType;
    private String sku;
    private String orderId;
    private String purchaseId;
    private String developerPayload;
    private String originalJson;
    private String signature;
    private boolean consumable;

    public IGGPaymentClientPurchase(Purchase purchase) {
        itemType = purchase.getItemType();
        sku = purchase.getSku();
        orderId = purchase.getOrderId();
        purchaseId = purchase.getToken();
        developerPayload = purchase.getDeveloperPayload();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
        // Only an in-app product is consumable. A subscription is not, and neither is a null type,
        // because the constant is the receiver of equals.
        consumable = ProductType.INAPP.equals(itemType);
    }

    public IGGPaymentClientPurchase(PurchaseVo purchase) {
        fromSamsung(purchase);
    }

    public IGGPaymentClientPurchase(OwnedProductVo purchase) {
        fromSamsung(purchase);
    }

    private void fromSamsung(PurchaseVo purchase) {
        // Every Samsung purchase is recorded as an in-app item, and its consumability comes from
        // the purchase's own flag.
        itemType = ProductType.INAPP;
        sku = purchase.getItemId();
        // The pass-through parameter is kept as the order id.
        orderId = purchase.getPassThroughParam();
        purchaseId = purchase.getPurchaseId();
        // Payload and signature are empty strings rather than null, so readers need no null check.
        developerPayload = "";
        originalJson = purchase.getJsonString();
        signature = "";
        consumable = purchase.getIsConsumable();
    }

    /**
     * The Google Play purchase again, as the billing helper consumes it; null when it can't be
     * rebuilt (a Samsung purchase, or an unreadable receipt).
     */
    public Purchase createIabHelperPurchase() {
        try {
            // Only itemType, originalJson and signature go in, so the rebuilt purchase reflects
            // the receipt, not the other stored fields. Any exception is logged and turned into
            // null.
            return new Purchase(itemType, originalJson, signature);
        } catch (Exception e) {
            LogUtils.e(TAG, "createIabHelperPurchase", e);
            return null;
        }
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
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

    public boolean isConsumable() {
        return consumable;
    }
}
