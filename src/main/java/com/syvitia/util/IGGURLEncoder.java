/*
 * Applies form encoding, where a space becomes "+" and "&" becomes "%26"; Java always supports
 * UTF-8, so the checked exception is rethrown unchecked.
 */
package com.syvitia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UTF-8 form encoding without a checked exception; null encodes as "".
 */
public class IGGURLEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
