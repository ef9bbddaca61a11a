/*
 * Stand-in for Samsung In-App Purchase's HelperDefine (com.samsung.android.sdk.iap.lib), which is not
 * available here.
 */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION
    }
}
