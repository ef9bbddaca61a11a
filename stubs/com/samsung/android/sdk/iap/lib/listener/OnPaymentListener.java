/*
 * Stand-in for Samsung In-App Purchase's OnPaymentListener (com.samsung.android.sdk.iap.lib),
 * which is not available here.
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    void onPayment(ErrorVo error, PurchaseVo purchase);
}
