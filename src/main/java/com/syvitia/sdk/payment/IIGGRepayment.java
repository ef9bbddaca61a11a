/*
 * Contract for repayment: optionally set an IGGID proxy, then initialize with an Activity and a
 * listener before repay or queryProducts. Activity results are forwarded through onActivityResult,
 * and destroy releases everything when finished.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

public interface IIGGRepayment {

    void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy);

    void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener listener);

    void destroy();

    void repay(IGGRepaymentItem item);

    void queryProducts(IQueryRepaymentProductsListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
