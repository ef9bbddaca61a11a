/*
 * Wraps the "igg_payment" LocalStorage to hold one integer under a single key; each instance opens
 * its own LocalStorage on the given context.
 */
package com.syvitia.sdk.payment.utils;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Keeps the interval, in seconds, at which unfinished purchases are polled; 0 when none is stored.
 */
public class IGGPaymentStorage {

    private static final String KEY_RETRY_INTERVAL = "retry_interval";

    private final LocalStorage storage;

    public IGGPaymentStorage(Context context) {
        storage = new LocalStorage(context, "igg_payment");
    }

    public int currentRetryInterval() {
        // Kept as a long and narrowed back to int; every value written through saveRetryInterval
        // fits in an int, so the cast loses nothing for them.
        return (int) storage.readLong(KEY_RETRY_INTERVAL);
    }

    public void saveRetryInterval(int seconds) {
        storage.writeLong(KEY_RETRY_INTERVAL, seconds);
    }
}
