package com.syvitia.sdk.account.emailauthentication;

/**
 * Default values for the password reset page; the same sources as the change page.
 */
public class IGGEmailPasswordRetrieveDefaultCompatProxy extends IGGEmailPasswordModificationDefaultCompatProxy {
}
