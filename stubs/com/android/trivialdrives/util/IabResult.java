/*
 * Stand-in for the TrivialDrive in-app billing helper's result (com.android.trivialdrives.util), which
 * is not available here: a response code (0 = OK) and a message.
 */
package com.android.trivialdrives.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public int getResponse() {
        return response;
    }

    /**
     * Returns the message unchanged; the real IabResult appends the response's description to it.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
