/*
 * Reads the request and response only to log them and changes neither, so adding or removing it
 * leaves the traffic as it was.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

/**
 * Logs each gateway request, its response and its failure.
 */
public class HTTPLogInterceptor implements HTTPInterceptor {

    private static final String TAG = "HTTPLogInterceptor";

    @Override
    public void interceptRequest(HTTPRequest request) {
        // Null headers print as "null" instead of throwing.
        LogUtils.d(TAG, request.getMethod() + " " + request.getUrl() + " headers:"
                + (request.getHeaders() == null ? null : request.getHeaders().getHeaders()));
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        // A missing body also logs as "null".
        String body = response.getBody() == null ? null : response.getBody().getString();
        LogUtils.d(TAG, request.getUrl() + " -> " + response.getCode() + " " + body);
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {
        // Logs at error level with the failure code, passing the original cause as the throwable.
        LogUtils.e(TAG, request.getUrl() + " failed: " + exception.getError(), exception.getThrowable());
    }
}
