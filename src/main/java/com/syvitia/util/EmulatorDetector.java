/*
 * Decides whether the app runs on an emulator by three checks run in order: the name match in
 * isKapou, the build-property patterns in checkBuild and the installed-package lookup in
 * checkPackages. Callers chain with, then optionally addPackageName and setDebug, and finally
 * detect, which runs the checks synchronously and passes both flags to the listener. A true
 * isKapou result also forces the emulator flag to true.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether the app runs on an emulator, from the build properties and from emulator packages
 * installed on the device. The result is reported on the caller's thread.
 */
public class EmulatorDetector {

    private static final String TAG = "EmulatorDetector";

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator, boolean isKapouEmulator);
    }

    private final Context context;
    /**
     * Starts with four package names; addPackageName appends, so a duplicate only repeats a
     * lookup.
     */
    private final List<String> packageNames = new ArrayList<>();
    private boolean debug;

    private EmulatorDetector(Context context) {
        this.context = context;
        packageNames.add("com.genymotion.superuser");
        packageNames.add("com.vphone.launcher");
        packageNames.add("com.microvirt.launcher");
        packageNames.add("com.mumu.launcher");
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void detect(OnEmulatorDetectorListener listener) {
        boolean kapou = isKapou();
        // Short-circuit: checkPackages queries the PackageManager only when both property checks
        // are false.
        boolean emulator = kapou || checkBuild() || checkPackages();
        if (debug) {
            LogUtils.d(TAG, "emulator=" + emulator + ", kapou=" + kapou + ", fingerprint=" + Build.FINGERPRINT
                    + ", model=" + Build.MODEL + ", product=" + Build.PRODUCT);
        }
        if (listener != null) {
            listener.onResult(emulator, kapou);
        }
    }

    private static boolean isKapou() {
        // The fields are joined with spaces and lower-cased with Locale.US, so the match ignores
        // case and does not vary with the device locale.
        String all = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + " " + Build.PRODUCT)
                .toLowerCase(Locale.US);
        return all.contains("kaopu") || all.contains("kapou");
    }

    private static boolean checkBuild() {
        // Only PRODUCT is lower-cased; the MODEL and MANUFACTURER substrings match
        // case-sensitively, and the generic BRAND test counts only together with DEVICE.
        String product = Build.PRODUCT.toLowerCase(Locale.US);
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.HARDWARE.equals("vbox86")
                || product.contains("sdk_gphone")
                || product.equals("sdk")
                || product.contains("vbox86p")
                || product.contains("emulator");
    }

    private boolean checkPackages() {
        // Without a context the package check reports false, so detection rests on the build
        // properties alone.
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (String name : packageNames) {
            try {
                pm.getPackageInfo(name, 0);
                // The first installed name ends the search; NameNotFoundException means absent and
                // moves on to the next name.
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return false;
    }
}
