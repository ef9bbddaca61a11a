/*
 * Callback with one method, run when a password dialog closes.
 */
package com.syvitia.sdk.account.emailauthentication;

/**
 * Hears that a password dialog was closed, whatever closed it.
 */
public interface IGGEmailPasswordDialogListener {
    void onClose();
}
