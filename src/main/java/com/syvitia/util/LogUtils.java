/*
 * Routes every SDK log call through one private log method. That method either prints directly or,
 * once init has run, builds one IGGLogEntity and hands it to each adapter in turn. init sets the
 * shared debugMode and adapters fields, both volatile so that logging threads see them once set,
 * and calling it again replaces the adapter list. The level helpers and flow helpers differ only
 * in level, tag and message prefix.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.syvitia.util.log.adapter.IGGFileLogAdapter;
import com.syvitia.util.log.adapter.IGGLogAdapter;
import com.syvitia.util.log.adapter.IGGLogcatAdapter;
import com.syvitia.util.log.adapter.IGGQALogAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogDefaultFormat;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's log entry point. Before {@link #init(Context)} entries go straight to android.util.Log;
 * afterwards each entry goes as an IGGLogEntity through the logcat, file and QA adapters.
 */
public class LogUtils {

    private static final String TAG_FLOW = IGGQALogAdapter.TAG_FLOW;

    private static volatile List<IGGLogAdapter> adapters;
    private static volatile boolean debugMode;

    public static synchronized void init(Context context) {
        // The application context is kept when there is one, so the adapters do not hold on to the
        // caller's context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationInfo info = app.getApplicationInfo();
        debugMode = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The adapters run in this order for every entry: logcat, then file, then QA.
        adapters = Arrays.<IGGLogAdapter>asList(
                new IGGLogcatAdapter(app, new IGGLogDefaultFormat()),
                new IGGFileLogAdapter(app),
                new IGGQALogAdapter(new IGGLogDefaultFormat()));
    }

    /** True when the app is debuggable; then logcat also shows VERBOSE, DEBUG and INFO entries. */
    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    /** A business-flow entry: tagged "_Flow_" so that the QA listener receives it. */
    public static void logFlow(String tag, String msg) {
        flow(Log.INFO, tag, msg);
    }

    static void flow(int type, String tag, String msg) {
        // For example flow(Log.WARN, "Pay", "timeout") logs "[Pay] timeout" at WARN under the flow
        // tag.
        log(type, TAG_FLOW, "[" + tag + "] " + msg, null);
    }

    // The entity is built here, two LogUtils frames below the caller: IGGLogEntity finds the
    // caller's frame by skipping frames of LogUtils.
    private static void log(int type, String tag, String msg, Throwable t) {
        String safeTag = tag == null ? "" : tag;
        // A null message prints as "null" and a null tag as "", so adapters never receive null for
        // either.
        String safeMsg = msg == null ? "null" : msg;
        // Read once into a local, so a concurrent init cannot switch lists in the middle of the
        // loop.
        List<IGGLogAdapter> current = adapters;
        if (current == null) {
            Log.println(type, safeTag, t == null ? safeMsg : safeMsg + '\n' + Log.getStackTraceString(t));
            return;
        }
        IGGLogEntity entity = new IGGLogEntity(safeTag, safeMsg, type, t);
        for (IGGLogAdapter adapter : current) {
            adapter.log(entity);
        }
    }
}
