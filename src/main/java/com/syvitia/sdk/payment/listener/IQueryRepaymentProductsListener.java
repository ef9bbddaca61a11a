/*
 * Single-callback contract for a repayment-product query; the list and the flag arrive together
 * with the IGGException that says whether the query worked.
 */
package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;

import java.util.List;

public interface IQueryRepaymentProductsListener {

    /** isProcessingOrder: the store holds a purchase of one of the products. */
    void onQueried(IGGException exception, boolean isProcessingOrder, List<IGGProduct> products);
}
