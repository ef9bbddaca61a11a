/*
 * enqueue reports through an HTTPCallback, execute returns the response or throws, and cancel
 * takes a Future-style interrupt flag.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * One prepared request: run it in the background ({@link #enqueue}) or on this thread.
 */
public interface HTTPCall {

    boolean cancel(boolean mayInterruptIfRunning);

    void enqueue(HTTPCallback callback);

    HTTPResponse execute() throws HTTPException;
}
