/*
 * Stand-in for Samsung In-App Purchase's OnGetProductsDetailsListener (com.samsung.android.sdk.iap.lib),
 * which is not available here.
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

public interface OnGetProductsDetailsListener {
    void onGetProducts(ErrorVo error, ArrayList<ProductVo> productList);
}
