/*
 * Each constant carries a fixed number that getCode returns; the numbers run from 900 to 904 in
 * declaration order and differ from the ordinal.
 */
package com.syvitia.sdk.service.network.http;

/**
 * Why a request got no response. 900-902 mean the host could not be used, so a caller with
 * another base URL may try it.
 */
public enum HTTPExceptionCode {
    INVALID_REQUEST_URL(900),
    CREATE_REQUEST_FAIL(901),
    REQUEST_THROW_EXCEPTION_FAIL(902),
    REQUEST_METHOD_UNSUPPORT(903),
    REQUEST_THROW_RUNTIME_EXCEPTION_FAIL(904);

    private final int code;

    HTTPExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
