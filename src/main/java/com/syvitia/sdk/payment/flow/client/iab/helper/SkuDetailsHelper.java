/*
 * Chains two querySkuDetailsAsync calls inside whenReady, starting the subscription query from the
 * in-app callback. The two lists are merged into one result, with in-app entries first.
 */
package com.syvitia.sdk.payment.flow.client.iab.helper;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store for the details of in-app SKUs, then of subscription SKUs, and reports both
 * together.
 */
public class SkuDetailsHelper extends SetupHelper {

    public SkuDetailsHelper(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }

    public void querySkuDetails(final List<String> inAppSkus, final List<String> subsSkus,
                                final OnQuerySkuDetailsFinishedListener listener) {
        whenReady(new Runnable() {
            @Override
            public void run() {
                iabHelper.querySkuDetailsAsync(IabHelper.ITEM_TYPE_INAPP, inAppSkus, new IabHelper.OnQuerySkuDetailsFinishedListener() {
                    @Override
                    public void onQuerySkuDetailsFinished(IabResult inAppResult, final List<SkuDetails> inAppDetails) {
                        // A failed in-app query ends here with a null list, and the subscription
                        // query never runs.
                        if (!inAppResult.isSuccess()) {
                            listener.onQuerySkuDetailsFinished(toException(inAppResult), null);
                            return;
                        }
                        // Runs only after the in-app query succeeded. inAppDetails is final so
                        // that this nested callback can read it.
                        iabHelper.querySkuDetailsAsync(IabHelper.ITEM_TYPE_SUBS, subsSkus, new IabHelper.OnQuerySkuDetailsFinishedListener() {
                            @Override
                            public void onQuerySkuDetailsFinished(IabResult subsResult, List<SkuDetails> subsDetails) {
                                // A new list that skips either null input, so the result is never
                                // null on this path.
                                List<SkuDetails> all = new ArrayList<>();
                                if (inAppDetails != null) {
                                    all.addAll(inAppDetails);
                                }
                                if (subsDetails != null) {
                                    all.addAll(subsDetails);
                                }
                                // The reported exception comes only from the subscription query.
                                // If that query fails, the in-app details still arrive: 3 in-app
                                // matches and a failed subscription query give its code together
                                // with 3 entries.
                                listener.onQuerySkuDetailsFinished(toException(subsResult), all);
                            }
                        });
                    }
                });
            }
        }, new SetupFailure() {
            @Override
            public void onSetupFailed(IGGException exception) {
                // Setup failure reports the 120303 exception with a null list.
                listener.onQuerySkuDetailsFinished(exception, null);
            }
        });
    }

    public interface OnQuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IGGException exception, List<SkuDetails> skuDetailsList);
    }
}
