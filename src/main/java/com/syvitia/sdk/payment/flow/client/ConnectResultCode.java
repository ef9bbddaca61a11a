/*
 * Integer codes for the outcome of a connection attempt: zero on success, minus one on failure.
 */
package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Connection result code
 */

@Retention(RetentionPolicy.SOURCE)
public @interface ConnectResultCode {

    int OK = 0;
    int FAILED = -1;

}
