/*
 * Two outcomes, each paired with the request that produced it: the server's response, or the
 * HTTPException of a request that got none.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * Result of an enqueued call, delivered on the thread that enqueued it (or the main thread).
 */
public interface HTTPCallback {

    void onResponse(HTTPRequest request, HTTPResponse response);

    void onConnectionError(HTTPRequest request, HTTPException exception);
}
