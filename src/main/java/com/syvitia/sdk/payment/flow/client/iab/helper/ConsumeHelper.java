/*
 * Runs one consumeAsync through SetupHelper's whenReady and reduces the billing result to a
 * success flag. On success it reports the purchase that the helper returned.
 */
package com.syvitia.sdk.payment.flow.client.iab.helper;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;

/**
 * Consumes a one-time purchase at the store, so that it can be bought again.
 */
public class ConsumeHelper extends SetupHelper {

    public ConsumeHelper(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }

    public void consume(final Purchase purchase, final OnConsumeFinishedListener listener) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase consumed, IabResult result) {
                        // Passes on the helper's consumed purchase and keeps only isSuccess from
                        // the result. The response code is dropped.
                        listener.onConsumeFinished(consumed, result.isSuccess());
                    }
                });
            }
        }, new SetupFailure() {
            @Override
            public void onSetupFailed(IGGException exception) {
                // On setup failure the original purchase comes back with false, and the 120303
                // exception is not passed on.
                listener.onConsumeFinished(purchase, false);
            }
        });
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, boolean success);
    }
}
