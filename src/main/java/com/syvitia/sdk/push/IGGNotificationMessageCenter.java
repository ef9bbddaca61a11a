/*
 * Holds a process-wide singleton whose only state is a Config. The Config keeps nothing in memory
 * and reads or writes the "igg_push_config" storage on every call, so any Config instance with a
 * Context sees the same flag. init only logs that flag.
 */
package com.syvitia.sdk.push;

import android.app.Application;
import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

/**
 * The push centre: set up by IGGSDK.initialize, it keeps the push settings that the push
 * receivers read.
 */
public class IGGNotificationMessageCenter {

    private static final String TAG = "IGGNotificationMessageCenter";
    private static IGGNotificationMessageCenter instance;

    private final Config config = new Config();

    /**
     * Lazily creates the singleton; synchronized so that two threads calling it first at the same
     * time still share one instance.
     */
    public static synchronized IGGNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationMessageCenter();
        }
        return instance;
    }

    public void init(Application application) {
        LogUtils.i(TAG, "init, custom handle:" + config.isCustomHandle(application));
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Push settings, kept in the "igg_push_config" storage so that a process started by a push
     * reads them without the SDK being set up.
     */
    public static class Config {
        private static final String STORAGE = "igg_push_config";
        private static final String CUSTOM_HANDLE = "custom_handle";

        /**
         * @param handled true when the game shows push messages itself instead of the SDK's
         *                notification.
         */
        public void setCustomHandle(Context context, boolean handled) {
            new LocalStorage(context, STORAGE).writeBoolean(CUSTOM_HANDLE, handled);
        }

        public boolean isCustomHandle(Context context) {
            // Opens a new LocalStorage on each call, so a value written by setCustomHandle through
            // any context is read back here.
            return new LocalStorage(context, STORAGE).readBoolean(CUSTOM_HANDLE);
        }
    }
}
