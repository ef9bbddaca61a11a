/*
 * Its one public mutable field is null until a caller assigns it.
 */
package com.syvitia.sdk.payment.bean;

/**
 * The product the TSH panel re-buys; id is the store SKU.
 */
public class IGGRepaymentItem {
    public String id;
}
