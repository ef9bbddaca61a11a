/*
 * Stand-in for the Facebook SDK's result callback (the Facebook sign-in service is not rebuilt).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
