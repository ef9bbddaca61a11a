/*
 * String constants naming the two product kinds: one-time in-app items and subscriptions.
 */
package com.syvitia.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Product type
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ProductType {

    String INAPP = "inapp";
    String SUBS = "subs";

}
