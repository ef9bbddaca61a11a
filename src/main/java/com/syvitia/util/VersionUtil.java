/*
 * Returns a fixed constant, so a new SDK release changes IGG_SDK_VERSION here.
 */
package com.syvitia.util;

/**
 * The SDK's own version, in the Major.Minor.Patch form that SdkVersion reads.
 */
public class VersionUtil {

    private static final String IGG_SDK_VERSION = "1.0.0";

    public static String getIGGSDKVersion() {
        return IGG_SDK_VERSION;
    }
}
