/*
 * Wraps the status string of one payment unchanged; the class itself neither checks nor interprets
 * the value.
 */
package com.GALRIVIK.unitylib.alipay;

/**
 * The outcome of an Alipay payment: its result status ("9000" paid, "8000" waiting for the
 * result, anything else failed or cancelled).
 */
public class PayResult {
    private final String resultStatus;

    public PayResult(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
