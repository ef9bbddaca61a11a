/*
 * Wraps, without copying, the list the agreement service builds in server order; an empty server
 * array gives an empty list.
 */
package com.syvitia.sdk.agreementsigning.bean;

import java.util.List;

/**
 * The agreements the server assigns to this game for the user to sign.
 */
public class IGGAssignedAgreements {

    private final List<IGGAgreement> agreements;

    public IGGAssignedAgreements(List<IGGAgreement> agreements) {
        this.agreements = agreements;
    }

    public List<IGGAgreement> getAgreements() {
        return agreements;
    }
}
