/*
 * Stand-in for Samsung In-App Purchase's OnGetOwnedListListener (com.samsung.android.sdk.iap.lib),
 * which is not available here.
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedList);
}
