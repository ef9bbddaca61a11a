/*
 * Contract for a client that keeps shared headers and interceptors and turns an HTTPRequest into
 * an HTTPCall to run now or later.
 */
package com.syvitia.sdk.service.network.http;

import android.support.annotation.NonNull;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.util.Map;

public interface HTTPClient {
    /**
     * Applied whenever a request carries no request config of its own.
     */
    public static final boolean DEFAULT_SHOULD_RETRY = true;

    public abstract void setHeaders(Map<String,String> headers);

    @NonNull
    public abstract HTTPCall request(HTTPRequest request);

    public void addHTTPInterceptor(HTTPInterceptor interceptor);
    public void removeHTTPInterceptor(HTTPInterceptor interceptor);
}
