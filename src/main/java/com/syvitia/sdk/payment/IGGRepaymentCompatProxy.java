/*
 * A single getter; nothing here checks or keeps what it returns.
 */
package com.syvitia.sdk.payment;

/**
 * Tells IGGRepayment whose purchases it repays.
 */
public interface IGGRepaymentCompatProxy {

    String getIGGID();
}
