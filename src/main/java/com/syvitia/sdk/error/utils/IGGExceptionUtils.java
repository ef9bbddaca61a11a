/*
 * Wraps IGGException's factories for the common pair of a code at a level over an underlying code.
 */
package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

/**
 * Builds an exception at a level, optionally over an underlying (server or library) code.
 */
public final class IGGExceptionUtils {

    private IGGExceptionUtils() {
    }

    public static IGGException instantiatedIGGException(String code, String level) {
        return IGGException.exception(code, level);
    }

    public static IGGException instantiatedIGGException(String code, String level, int underlyingCode) {
        // An underlying 0 becomes "0", which counts as no error, so code "112104" at level "20"
        // over 0 reads "20-112104".
        return instantiatedIGGException(code, level, String.valueOf(underlyingCode));
    }

    public static IGGException instantiatedIGGException(String code, String level, String underlyingCode) {
        return IGGException.exception(code, level).underlyingException(IGGException.exception(underlyingCode));
    }
}
