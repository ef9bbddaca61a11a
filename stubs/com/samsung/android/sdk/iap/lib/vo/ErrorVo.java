/*
 * Stand-in for Samsung In-App Purchase's ErrorVo (com.samsung.android.sdk.iap.lib), which is not
 * available here: an error code (0 = none) and a message.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Only dump shows the message; Samsung's ErrorVo has getErrorString.
     */
    public String dump() {
        return "ErrorCode: " + errorCode + ", ErrorString: " + errorString;
    }
}
