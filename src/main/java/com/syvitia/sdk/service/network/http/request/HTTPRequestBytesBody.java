/*
 * Holds the caller's array itself, not a copy, so later writes to that array change the body; a
 * null array becomes an empty one with length 0.
 */
package com.syvitia.sdk.service.network.http.request;

/**
 * A body of raw bytes.
 */
public class HTTPRequestBytesBody extends HTTPRequestBody {

    private final byte[] bytes;

    public HTTPRequestBytesBody(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public long length() {
        return bytes.length;
    }
}
