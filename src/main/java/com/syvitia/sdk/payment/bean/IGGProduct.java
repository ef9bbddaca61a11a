/*
 * Plain holder of public mutable fields with no checks. Each field stays null or 0 until it is
 * set.
 */
package com.syvitia.sdk.payment.bean;

/**
 * A repayment product as the TSH panel shows it.
 */
public class IGGProduct {
    public String id;
    public String price;
    public String currencySymbol;
    public String currencyCode;
    public long priceAmountMicros;
}
