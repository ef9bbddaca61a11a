/*
 * Inverts a grant check, so true means the permission is missing; checkCallingOrSelfPermission
 * checks the calling process during an incoming IPC and the app itself otherwise.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {

    /** True when the app has not been granted {@code permission}. */
    public static boolean lacksPermissions(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }
}
