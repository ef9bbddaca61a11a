/*
 * Stores the caller's list itself, not a copy, so later changes to that list change what this file
 * reports.
 */
package com.syvitia.sdk.agreementsigning.bean;

import java.util.List;

/**
 * The agreements the user has accepted, built by the game and passed to
 * {@code IGGAgreementSigning.sign}.
 */
public class IGGAgreementSigningFile {

    private final List<IGGAgreement> agreements;

    public IGGAgreementSigningFile(List<IGGAgreement> agreements) {
        this.agreements = agreements;
    }

    public List<IGGAgreement> getAgreements() {
        return agreements;
    }
}
