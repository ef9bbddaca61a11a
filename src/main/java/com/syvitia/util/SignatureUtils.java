/*
 * Computes an HMAC-MD5 with javax.crypto.Mac, with a null key or data counting as "", and wraps
 * any failure in IllegalStateException.
 */
package com.syvitia.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures.
 */
public class SignatureUtils {

    /** HMAC-MD5 of the UTF-8 data with the UTF-8 key, as 32 lower-case hex characters. */
    public static String hamcMD5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            byte[] raw = mac.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            // MD5.toHex emits upper-case, so the result is lowered with Locale.US to give the 32
            // lower-case characters.
            return MD5.toHex(raw).toLowerCase(java.util.Locale.US);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
