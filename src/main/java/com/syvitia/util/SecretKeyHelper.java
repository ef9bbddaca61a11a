/*
 * Pairs each character with its mirror from the end and hashes the doubled string with MD5; for
 * example "abc" becomes "acbbca" before hashing.
 */
package com.syvitia.util;

/**
 * Derives the working key from a configured secret: the secret interleaved with its reverse,
 * hashed with MD5 (32 upper-case hex characters). Null reads as "".
 */
public class SecretKeyHelper {

    public String mix(String key) {
        String source = key == null ? "" : key;
        StringBuilder mixed = new StringBuilder(source.length() * 2);
        for (int i = 0, n = source.length(); i < n; i++) {
            mixed.append(source.charAt(i)).append(source.charAt(n - 1 - i));
        }
        return new MD5().getMD5ofStr(mixed.toString());
    }
}
