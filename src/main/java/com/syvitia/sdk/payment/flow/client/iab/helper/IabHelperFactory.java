/*
 * Builds a new IabHelper on each call from the activity and the key IGGSDK returns from
 * getPaymentKey. paymentType is accepted but unused, so every type gets the same key.
 */
package com.syvitia.sdk.payment.flow.client.iab.helper;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * Makes the billing helper with the game's store key (IGGSDK's payment key).
 */
public class IabHelperFactory {

    public static IabHelper createIabHelper(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        return new IabHelper(activity, IGGSDK.sharedInstance().getPaymentKey());
    }
}
