/*
 * Adds no behavior of its own. The constructor only passes the activity and payment type to
 * IabPaymentClient, so every call runs the parent's code.
 */
package com.syvitia.sdk.payment.flow.client.iab;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;

/**
 * The Google Play client chosen when PaymentClient.legacyMode is set (IGGPayment's
 * isObfuscatedCachedPurchase). It runs the same billing-helper flow as IabPaymentClient, whose type
 * the purchase helpers test for.
 */
public class LegacyIabPaymentClient extends IabPaymentClient {

    public LegacyIabPaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }
}
