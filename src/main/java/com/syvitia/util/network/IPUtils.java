package com.syvitia.util.network;

/**
 * IPv4 address conversions.
 */
public class IPUtils {

    /** An IPv4 address held in the low 32 bits, most significant byte first: 2130706433 → "127.0.0.1". */
    public static String longToIP(long ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
