/*
 * Holds an error as a chain of exceptions linked through underlyingException, each link with a
 * code and an optional level and situation. The static factories build one link; createException
 * and underlyingException hang another beneath it, and the readers walk the chain from the top
 * down. A link whose code is empty or "0" ends every walk, so a none exception at the bottom never
 * shows in the codes.
 */
package com.syvitia.sdk.error;

import android.text.TextUtils;

import java.util.Map;

/**
 * An SDK error: a code, the level (category) it was raised at, and the error beneath it.
 * An empty code or "0" means no error.
 */
public class IGGException {

    private final String code;
    private final String situation;
    private final String level;
    private IGGException underlyingException;

    private IGGException(String code, String situation, String level, IGGException underlying) {
        // Null code and level become empty strings, so isOccurred and getReadableUniqueCode never
        // see null; situation stays null so that toString can leave it out.
        this.code = code == null ? "" : code;
        this.situation = situation;
        this.level = level == null ? "" : level;
        this.underlyingException = underlying;
    }

    public static IGGException noneException() {
        return new IGGException("", null, "", null);
    }

    public static IGGException exception(String code) {
        return new IGGException(code, null, "", null);
    }

    public static IGGException exception(String code, String level) {
        return new IGGException(code, null, level, null);
    }

    public static IGGException exception(String code, String situation, String level, IGGException underlying) {
        return new IGGException(code, situation, level, underlying);
    }

    /**
     * Maps a transport error to the caller's own code: the code found for the transport code in
     * {@code codeMap}, else {@code defaultCode}; the transport error stays beneath it.
     */
    public static IGGException createException(IGGException error, Map<String, String> codeMap, String defaultCode) {
        // With a null map or a null error nothing is looked up, so the result carries defaultCode,
        // and a code missing from the map falls back the same way. For example, the map {"1001" ->
        // "112104"} and an error with code "1001" give code "112104" over "1001".
        String mapped = codeMap == null || error == null ? null : codeMap.get(error.getCode());
        return exception(mapped != null ? mapped : defaultCode).underlyingException(error);
    }

    /**
     * Replaces any earlier underlying link and returns this, so it can be chained onto a factory
     * call.
     */
    public IGGException underlyingException(IGGException underlying) {
        this.underlyingException = underlying;
        return this;
    }

    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    public boolean isOccurred() {
        return !TextUtils.isEmpty(code) && !"0".equals(code);
    }

    public boolean isNone() {
        return !isOccurred();
    }

    public String getCode() {
        return code;
    }

    /** Throws NumberFormatException when the code is not a number. */
    public int getCodeInteger() {
        return Integer.parseInt(code);
    }

    /** The code at the bottom of the chain (the transport or server code). */
    public String getBaseErrorCode() {
        IGGException e = this;
        // Stops at the first link that is none. For "112104" over "1001" over "", the result is
        // "1001"; with no occurred link beneath, it is this link's own code.
        while (e.underlyingException != null && e.underlyingException.isOccurred()) {
            e = e.underlyingException;
        }
        return e.code;
    }

    /** Level and the codes of the whole chain, e.g. "20-112104-1001". */
    public String getReadableUniqueCode() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(level)) {
            sb.append(level).append('-');
        }
        sb.append(code);
        for (IGGException e = underlyingException; e != null && e.isOccurred(); e = e.underlyingException) {
            sb.append('-').append(e.code);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "IGGException{code=" + getReadableUniqueCode()
                + (situation != null ? ", situation=" + situation : "") + "}";
    }
}
