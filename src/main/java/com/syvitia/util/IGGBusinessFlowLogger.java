/*
 * Both levels go through LogUtils.flow, which logs under the flow tag with the caller's tag in
 * brackets before the message.
 */
package com.syvitia.util;

import android.util.Log;

/**
 * Business-flow log: INFO and WARN entries under the "_Flow_" tag (see {@link LogUtils#logFlow}).
 */
public class IGGBusinessFlowLogger {

    public static void logi(String tag, String msg) {
        LogUtils.flow(Log.INFO, tag, msg);
    }

    public static void logw(String tag, String msg) {
        LogUtils.flow(Log.WARN, tag, msg);
    }
}
