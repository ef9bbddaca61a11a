/*
 * Public mutable fields with no checks. The doubles start at 0.0 and tips starts as null until
 * set.
 */
package com.syvitia.sdk.payment.bean;

/**
 * Spending caps for a minor: per purchase and per month (0 and -1 as the config gives them), and
 * the text to show.
 */
public class IGGPurchaseRestriction {
    public double single;
    public double monthly;
    public String tips;
}
