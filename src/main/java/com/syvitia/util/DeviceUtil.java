/*
 * Collects facts about the running app and device and converts times for the session, all through
 * static, stateless methods. Failures are caught and turned into "" or null, except in
 * timestampToUTC. The time methods share TIME_FORMAT and the private format helper. Each call
 * builds a new SimpleDateFormat, since one instance must not be shared between threads, and
 * Locale.US keeps the digits ASCII whatever the device language.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts, and the session's time conversions.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getAppPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** The version name of the app, "" when unknown. */
    public static String getAppVersionName(Context context) {
        try {
            // A null context throws here and is caught below, so the result is "" just as for a
            // missing package.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            LogUtils.e(TAG, "getAppVersionName", e);
            return "";
        }
    }

    /** The advertising id info, or null when the ad service gives none. Blocks; not for the main thread. */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogUtils.w(TAG, "advertising id unavailable: " + e);
            return null;
        }
    }

    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        return info == null ? null : info.getId();
    }

    /** A system property (android.os.SystemProperties), "" when unset or unreadable. */
    public static String getSystemProperty(String key) {
        try {
            // Reached through reflection because the class is hidden from the public SDK; any
            // failure, including a missing class or method, falls to the catch and yields "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInForeground(Context context) {
        return SDKBackgroundUtil.isIGGSDKAppInForeground(context);
    }

    /** A millisecond timestamp as "yyyy-MM-dd HH:mm:ss" in UTC. */
    public static String timestampToUTC(String millis) {
        // Surrounding spaces are trimmed, so " 1000 " reads as 1000 ms; non-numeric text throws
        // NumberFormatException to the caller.
        return format(new Date(Long.parseLong(millis.trim())), TimeZone.getTimeZone("UTC"));
    }

    /** A UTC "yyyy-MM-dd HH:mm:ss" time in the device's time zone, same format; unparsable input is returned as is. */
    public static String UTCTimeToLocal(String utc) {
        SimpleDateFormat parser = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse reads from the start of the text and ignores anything after the seconds, so a
            // trailing ".123" does not make it fail.
            return format(parser.parse(utc), TimeZone.getDefault());
        } catch (ParseException e) {
            LogUtils.e(TAG, "UTCTimeToLocal: " + utc, e);
            return utc;
        }
    }

    private static String format(Date date, TimeZone zone) {
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        formatter.setTimeZone(zone);
        return formatter.format(date);
    }
}
