/*
 * Stand-in for Samsung In-App Purchase's IapHelper (com.samsung.android.sdk.iap.lib): the Galaxy
 * Store is not available here. It answers unpaid: every payment ends cancelled by the user (code 1),
 * nothing is owned, no product details are known, so consumes fail. Every answer carries a
 * non-null ErrorVo and non-null lists. Only a test's own call changes that: answerPayments(0) makes
 * payments succeed (the item is then owned, consumable, until consumed), addProductDetails adds a
 * product the store knows, answerProductsDetails makes product detail queries fail, reset() goes
 * back to unpaid. Answers come at once, on the caller's thread.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IapHelper {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_ITEM_NOT_OWNED = -1000;

    private static IapHelper instance;
    private static int paymentAnswer = IAP_PAYMENT_IS_CANCELED;
    private static int purchases = 0;
    private static int productsAnswer = IAP_ERROR_NONE;
    private static final List<OwnedProductVo> owned = new ArrayList<>();
    private static final List<ProductVo> products = new ArrayList<>();

    /** Test hook: the error code every later payment ends with (cancelled by default). */
    public static synchronized void answerPayments(int errorCode) {
        paymentAnswer = errorCode;
    }

    /** Test hook: the error code every later product detail query ends with (none by default). */
    public static synchronized void answerProductsDetails(int errorCode) {
        productsAnswer = errorCode;
    }

    /** Test hook: details the store knows. */
    public static synchronized void addProductDetails(ProductVo product) {
        products.add(product);
    }

    public static synchronized List<OwnedProductVo> owned() {
        return new ArrayList<>(owned);
    }

    /** Test hook: back to unpaid, nothing owned, no product details. */
    public static synchronized void reset() {
        paymentAnswer = IAP_PAYMENT_IS_CANCELED;
        productsAnswer = IAP_ERROR_NONE;
        owned.clear();
        products.clear();
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    private HelperDefine.OperationMode operationMode;

    public void setOperationMode(HelperDefine.OperationMode mode) {
        // The mode is stored but never read here, so only the test hooks decide the answers. In
        // Samsung's helper, the mode decides whether payments are real or test ones.
        operationMode = mode;
    }

    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, OnPaymentListener listener) {
        PurchaseVo purchase = null;
        int answer;
        synchronized (IapHelper.class) {
            answer = paymentAnswer;
            if (answer == IAP_ERROR_NONE) {
                try {
                    String json = new JSONObject().put("itemId", itemId).put("purchaseId", "standin-purchase-" + (++purchases))
                            .put("passThroughParam", passThroughParam).put("consumable", true).toString();
                    purchase = new PurchaseVo(json);
                    owned.add(new OwnedProductVo(json));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // showSuccessDialog is ignored and no store screen appears, unlike Samsung's helper, which
        // opens the Galaxy Store payment screen.
        listener.onPayment(new ErrorVo(answer, answer == IAP_ERROR_NONE ? "" : answer == IAP_PAYMENT_IS_CANCELED
                ? "Payment canceled." : "Payment failed."), purchase);
        return true;
    }

    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        // productType is ignored here, so every owned item is listed. Samsung's helper filters the
        // list by it (item, subscription or all).
        listener.onGetOwnedProducts(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<>(owned()));
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        boolean all = true;
        synchronized (IapHelper.class) {
            for (String id : purchaseIds.split(",")) {
                boolean found = false;
                for (int i = 0; i < owned.size() && !found; i++) {
                    if (owned.get(i).getPurchaseId().equals(id)) {
                        owned.remove(i);
                        consumed.add(new ConsumeVo());
                        found = true;
                    }
                }
                all &= found;
            }
        }
        listener.onConsumePurchasedItems(all ? new ErrorVo(IAP_ERROR_NONE, "")
                : new ErrorVo(IAP_ERROR_ITEM_NOT_OWNED, "Item not owned."), consumed);
        return true;
    }

    /** The known details of the comma-separated item ids. */
    public boolean getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        // An empty itemIds matches no product here, since it splits to one empty id. Samsung's
        // helper returns every product for an empty list.
        List<String> ids = Arrays.asList(itemIds.split(","));
        ArrayList<ProductVo> found = new ArrayList<>();
        int answer;
        synchronized (IapHelper.class) {
            answer = productsAnswer;
            for (ProductVo product : products) {
                if (ids.contains(product.getItemId())) {
                    found.add(product);
                }
            }
        }
        listener.onGetProducts(answer == IAP_ERROR_NONE ? new ErrorVo(IAP_ERROR_NONE, "")
                : new ErrorVo(answer, "Product details failed."), answer == IAP_ERROR_NONE ? found : new ArrayList<ProductVo>());
        return true;
    }

    public void dispose() {
        operationMode = null;
    }
}
