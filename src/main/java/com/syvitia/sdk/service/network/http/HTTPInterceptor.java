/*
 * Implementations are registered on an APIGateway through addHTTPInterceptor; HTTPLogInterceptor
 * is one that only logs in each hook.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * Sees every request of a client before it is sent (and may change it), then its response or
 * failure.
 */
public interface HTTPInterceptor {

    void interceptRequest(HTTPRequest request);

    void interceptResponse(HTTPRequest request, HTTPResponse response);

    void interceptException(HTTPRequest request, HTTPException exception);
}
