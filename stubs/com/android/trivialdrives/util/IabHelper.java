/*
 * Stand-in for the TrivialDrive in-app billing helper (com.android.trivialdrives.util.IabHelper): the
 * Play store is not available here. It answers unpaid: set-up succeeds, every purchase flow ends
 * cancelled by the user, nothing is owned, no SKU details are known, so consumes fail. Only a test's
 * own call changes that: answerPurchases(BILLING_RESPONSE_RESULT_OK) makes purchase flows succeed
 * (the bought item is then owned until consumed), addSkuDetails/addOwned add store data,
 * answerQueries makes purchase and SKU detail queries fail, reset() goes back to unpaid. No
 * activity is started: a purchase flow answers at once.
 */
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnQueryPurchasesFinishedListener {
        void onQueryPurchasesFinished(IabResult result, List<Purchase> purchases);
    }

    public interface OnQuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> details);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static int purchaseAnswer = IABHELPER_USER_CANCELLED;
    private static int orders = 0;
    private static int queryAnswer = BILLING_RESPONSE_RESULT_OK;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<SkuDetails> details = new ArrayList<>();

    /** Test hook: the response every later purchase flow ends with (unpaid by default). */
    public static synchronized void answerPurchases(int response) {
        purchaseAnswer = response;
    }

    /** Test hook: the response every later purchase or SKU detail query ends with (OK by default). */
    public static synchronized void answerQueries(int response) {
        queryAnswer = response;
    }

    private static synchronized int queryAnswer() {
        return queryAnswer;
    }

    /** Test hook: details the store knows. */
    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        details.add(skuDetails);
    }

    /** Test hook: a purchase the user owns and that is not consumed yet. */
    public static synchronized void addOwned(Purchase purchase) {
        owned.add(purchase);
    }

    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    /** Test hook: back to unpaid, nothing owned, no details, queries answer OK. */
    public static synchronized void reset() {
        purchaseAnswer = IABHELPER_USER_CANCELLED;
        queryAnswer = BILLING_RESPONSE_RESULT_OK;
        owned.clear();
        details.clear();
    }

    private boolean disposed;

    /**
     * The key is ignored, so no purchase signature is ever verified; the real helper keeps the key
     * to check each purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Nothing here requires startSetup before other calls, while the real helper throws
     * IllegalStateException when it is used before set-up has completed.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        check();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String payload, Bundle extras) {
        // Activity, request code and extras are ignored, and a flow may start while another runs,
        // which the real helper refuses with an IllegalStateException.
        launch(ITEM_TYPE_INAPP, sku, listener, payload);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String payload, Bundle extras) {
        launch(ITEM_TYPE_SUBS, sku, listener, payload);
    }

    private void launch(String itemType, String sku, OnIabPurchaseFinishedListener listener, String payload) {
        check();
        Purchase purchase = null;
        int answer;
        synchronized (IabHelper.class) {
            answer = purchaseAnswer;
            if (answer == BILLING_RESPONSE_RESULT_OK) {
                int n = ++orders;
                try {
                    JSONObject o = new JSONObject().put("orderId", "GPA.STANDIN-" + n).put("productId", sku)
                            .put("purchaseToken", "standin-token-" + n).put("developerPayload", payload)
                            .put("purchaseTime", System.currentTimeMillis());
                    // The signature is empty here; a real purchase carries the store's signature
                    // of this JSON.
                    purchase = new Purchase(itemType, o.toString(), "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.add(purchase);
            }
        }
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(answer, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(answer, answer == IABHELPER_USER_CANCELLED
                    ? "User canceled." : "Purchase failed."), null);
        }
    }

    public void queryPurchasesAsync(OnQueryPurchasesFinishedListener listener) {
        check();
        // Listeners run at once on the calling thread; the real helper's async queries run on a
        // background thread and post their result back through a Handler.
        int answer = queryAnswer();
        if (answer != BILLING_RESPONSE_RESULT_OK) {
            listener.onQueryPurchasesFinished(new IabResult(answer, "Error refreshing inventory."), null);
            return;
        }
        listener.onQueryPurchasesFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), owned());
    }

    public void querySkuDetailsAsync(String itemType, List<String> skus, OnQuerySkuDetailsFinishedListener listener) {
        check();
        int answer = queryAnswer();
        if (answer != BILLING_RESPONSE_RESULT_OK) {
            listener.onQuerySkuDetailsFinished(new IabResult(answer, "Error querying SKU details."), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (IabHelper.class) {
            for (SkuDetails d : details) {
                if (d.getItemType().equals(itemType) && skus != null && skus.contains(d.getSku())) {
                    found.add(d);
                }
            }
        }
        listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), found);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        check();
        boolean removed = false;
        synchronized (IabHelper.class) {
            for (int i = 0; i < owned.size() && !removed; i++) {
                Purchase p = owned.get(i);
                if (ITEM_TYPE_INAPP.equals(purchase.getItemType()) && p.getToken().equals(purchase.getToken())) {
                    owned.remove(i);
                    removed = true;
                }
            }
        }
        listener.onConsumeFinished(purchase, removed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
    }

    /** The stand-in starts no activity, so no activity result belongs to it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    private void check() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }
}
