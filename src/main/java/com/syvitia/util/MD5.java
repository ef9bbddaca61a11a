/*
 * Hashes a string's UTF-8 bytes with MessageDigest and renders the 16 resulting bytes as hex; the
 * static toHex is shared with SignatureUtils.
 */
package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a UTF-8 string as 32 upper-case hex characters.
 */
public class MD5 {

    public String getMD5ofStr(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((source == null ? "" : source).getBytes(StandardCharsets.UTF_8));
            return toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign extension of the shift. Byte 0xAF is -81, -81 >> 4 is -6,
            // and -6 & 0xF is 10, giving "A"; the low half, 0xF, then gives "F".
            out[2 * i] = digits[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = digits[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
