/*
 * Stand-in for the Facebook SDK's Graph error (the Facebook Graph service is not rebuilt).
 */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
