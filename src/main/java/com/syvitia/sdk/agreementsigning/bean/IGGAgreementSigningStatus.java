/*
 * A plain mutable int that starts at 0; the agreement service fills it from data.status without
 * checking the range.
 */
package com.syvitia.sdk.agreementsigning.bean;

/**
 * Signing status. 1 and other values come from the server; 3 (signed within 24 hours) and 4
 * (inform type does not match) are set locally without a request.
 */
public class IGGAgreementSigningStatus {

    private int value;

    public int getIGGAgreementSigningStatusValue() {
        return value;
    }

    public void setIGGAgreementSigningStatusValue(int value) {
        this.value = value;
    }
}
