/*
 * Holds the string error codes that the real-name verification service reports to its callers.
 */
package com.syvitia.sdk.realname.errorcode;

public interface ErrorCodes {

    String ERROR_CODE_290101 = "290101";
    String ERROR_CODE_290102 = "290102";
    String ERROR_CODE_290103 = "290103";
    String ERROR_CODE_290104 = "290104";
    String ERROR_CODE_290105 = "290105";
}
