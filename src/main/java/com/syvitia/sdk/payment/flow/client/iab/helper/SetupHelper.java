/*
 * Creates and sets up one IabHelper per instance the first time whenReady is called, then runs the
 * call it was given. Subclasses make their billing request inside that call through the protected
 * iabHelper and map results with toException. ready records whether setup succeeded, and destroy
 * disposes of the helper and clears that flag.
 */
package com.syvitia.sdk.payment.flow.client.iab.helper;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

/**
 * Base of the helpers that run one billing call: each owns a billing helper, set up on first use.
 */
abstract class SetupHelper {

    private static final String TAG = "IabSetupHelper";

    private final Activity activity;
    private final IGGSDKConstant.PaymentType paymentType;
    protected IabHelper iabHelper;
    private boolean ready;

    SetupHelper(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this.activity = activity;
        this.paymentType = paymentType;
    }

    /** Runs the call once the helper is set up, or reports 120303 (setup failed). */
    synchronized void whenReady(final Runnable call, final SetupFailure failure) {
        // After a successful setup, later calls run at once on the caller's thread.
        if (ready) {
            call.run();
            return;
        }
        try {
            // Not ready means never set up, failed, or destroyed. In each case a fresh helper
            // replaces the field.
            iabHelper = IabHelperFactory.createIabHelper(activity, paymentType);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A failed setup leaves ready false, so the next whenReady builds a helper and
                    // sets it up again.
                    ready = result.isSuccess();
                    if (ready) {
                        call.run();
                    } else {
                        LogUtils.e(TAG, "setup failed: " + result);
                        failure.onSetupFailed(setupException());
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while creating the helper or starting setup goes to the same
            // 120303 failure instead of reaching the caller.
            LogUtils.e(TAG, "setup failed", e);
            failure.onSetupFailed(setupException());
        }
    }

    private IGGException setupException() {
        return IGGExceptionUtils.instantiatedIGGException("120303", "10");
    }

    static IGGException toException(IabResult result) {
        // Success becomes the none exception. A failure carries the numeric response as a string:
        // a response of 1 gives code "1".
        return result.isSuccess() ? IGGException.noneException() : IGGException.exception(String.valueOf(result.getResponse()));
    }

    public synchronized void destroy() {
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }
        // Clearing ready makes a later whenReady build and set up a new helper.
        ready = false;
    }

    interface SetupFailure {
        void onSetupFailed(IGGException exception);
    }
}
