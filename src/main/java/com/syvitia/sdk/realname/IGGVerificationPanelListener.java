/*
 * onSubmitted can fire many times for one panel, once per answered submission, while onClosed
 * fires when that dialog is dismissed.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

/**
 * Hears the real-name panel: each submission's outcome, and the panel closing.
 */
public interface IGGVerificationPanelListener {
    void onSubmitted(IGGException exception, IGGRealNameVerificationResult result);

    void onClosed();
}
