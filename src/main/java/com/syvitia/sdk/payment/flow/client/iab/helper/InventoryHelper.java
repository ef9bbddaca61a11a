/*
 * Wraps queryPurchasesAsync in whenReady and turns the billing result into an IGGException through
 * toException.
 */
package com.syvitia.sdk.payment.flow.client.iab.helper;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;

import java.util.List;

/**
 * Asks the store for the purchases the user owns and has not consumed.
 */
public class InventoryHelper extends SetupHelper {

    public InventoryHelper(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }

    public void queryInventory(final OnQueryInventoryFinishedListener listener) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                iabHelper.queryPurchasesAsync(new IabHelper.OnQueryPurchasesFinishedListener() {
                    @Override
                    public void onQueryPurchasesFinished(IabResult result, List<Purchase> purchases) {
                        // A failure code becomes the helper's numeric response as text. The
                        // purchase list is passed on as the helper gave it, null or not.
                        listener.onQueryInventoryFinished(toException(result), purchases);
                    }
                });
            }
        }, new SetupFailure() {
            @Override
            public void onSetupFailed(IGGException exception) {
                // Setup failure sends the 120303 exception with a null list, so listeners must
                // check the exception before reading the list.
                listener.onQueryInventoryFinished(exception, null);
            }
        });
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IGGException exception, List<Purchase> purchases);
    }
}
