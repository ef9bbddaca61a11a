package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The status of the purchase
 */

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseStatus {

    /**
     * not acknowledged purchases or consumed
     */
    int PENDING = 1;

    /**
     * acknowledged purchases
     */
    int ACKNOWLEDGED = 2;

    /**
     * consumed purchases
     */
    int CONSUMED = 3;

    /**
     * refunded purchases
     */
    int REFUNDED = 4;

    /**
     * purchased successfully
     */
    int PURCHASED = 5;

    /**
     * when user purchase you product ,but other error happened.
     */
    int ERROR = -1;

    //Canceled by user or google service error
    int CANCELED = -2;
}
