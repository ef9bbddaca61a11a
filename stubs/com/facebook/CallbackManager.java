/*
 * Stand-in for the Facebook SDK's callback manager (the Facebook sign-in service is not rebuilt):
 * the activity hands it its onActivityResult, and it passes the result to the handler registered
 * for that request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** A handler of one request code's result. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Registry implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new ConcurrentHashMap<>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
