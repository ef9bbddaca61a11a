/*
 * Source of the account, game and language values a password dialog builds its page address from.
 */
package com.syvitia.sdk.account.emailauthentication;

/**
 * Values the password dialogs put into the page URL. They are joined without encoding.
 */
public interface IGGEmailPasswordDialogCompatProxy {
    String getAccessKey();

    String getGameId();

    String getLang();
}
