package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The response code of purchases or query inventory return.
 */

@Retention(RetentionPolicy.SOURCE)
public @interface ResponseCode {

    /**
     * Success here is 1, not 0 as in ResultCode, so codes from the two sets must not be compared
     * with each other.
     */
    int OK = 1;

    /**
     * call billing failed , may be google service is unavailable ,network is not vailable and so on.
     */
    int ERROR = -1;

    /**
     * API of payment is not supported by the device.
     */
    int NOT_SUPPORTED = -2;

    /**
     * call billing some error happened
     */
    int ITEM_UNAVAILABLE = -3;

    /**
     * developer's item type is illegal
     */
    int DEVELOPER_ERROR = -4;
}
