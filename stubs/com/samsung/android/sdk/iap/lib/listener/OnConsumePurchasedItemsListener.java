/*
 * Stand-in for Samsung In-App Purchase's OnConsumePurchasedItemsListener (com.samsung.android.sdk.iap.lib),
 * which is not available here.
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList);
}
