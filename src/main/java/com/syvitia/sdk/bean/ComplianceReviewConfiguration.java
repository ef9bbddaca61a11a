package com.syvitia.sdk.bean;

/**
 * Handed to IGGSDK.setComplianceReviewConfiguration while the game is under a store's compliance
 * review; its presence alone switches the SDK into review mode (IGGSDK.inComplianceReview).
 */
public class ComplianceReviewConfiguration {
}
