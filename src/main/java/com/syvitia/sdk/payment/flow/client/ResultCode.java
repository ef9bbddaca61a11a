/*
 * Integer outcome codes: zero for success, minus one for failure.
 */
package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * IAB result code
 */

@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {

    int OK = 0;
    int FAILED = -1;

}
