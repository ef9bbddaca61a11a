/*
 * Holds the SDK's shared executors in nested holder classes; the single-thread EventCollection
 * executor runs submitted tasks one at a time in submission order.
 */
package com.syvitia.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors of the SDK.
 */
public class IGGExcutor {

    /** One background thread for event collection, so id changes and flushes run in order. */
    public static class EventCollection {
        // Created when the class is first used.
        private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

        public static Executor instance() {
            return EXECUTOR;
        }
    }
}
