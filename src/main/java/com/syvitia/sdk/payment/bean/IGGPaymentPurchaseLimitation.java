/*
 * Names each purchase-limit flag with its int value. A combined mask is built from getValue():
 * user and device together give 3, and none is 0.
 */
package com.syvitia.sdk.payment.bean;

/**
 * Purchase limits reported by the server; the values are bits and are ORed together.
 */
public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationDevice(2);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
