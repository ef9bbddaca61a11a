package com.syvitia.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors of the SDK.
 */
public class IGGExcutor {

    /** One background thread for event collection, so id changes and flushes run in order. */
    public static class EventCollection {
        private static volatile ExecutorService executor;

        public static Executor instance() {
            if (executor == null) {
                synchronized (EventCollection.class) {
                    if (executor == null) {
                        executor = Executors.newSingleThreadExecutor();
                    }
                }
            }
            return executor;
        }
    }
}
