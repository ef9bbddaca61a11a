/*
 * Callbacks for re-sending unfinished store purchases: each reports one IGGRepaymentItem with an
 * IGGException, from the store transaction states through repayment and the gateway to the end of
 * that item's handling.
 */
package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

public interface IIGGRepaymentListener {

    void onTransactionPurchaseFailed(IGGException exception, IGGRepaymentItem item);

    void onTransactionPurchasePurchasing(IGGException exception, IGGRepaymentItem item);

    void onTransactionPurchasePurchased(IGGException exception, IGGRepaymentItem item);

    void onRepaymentFailed(IGGException exception, IGGRepaymentItem item);

    void onGatewayFailed(IGGException exception, IGGRepaymentItem item);

    void onTransactionPurchaseFinished(IGGException exception, IGGRepaymentItem item);
}
