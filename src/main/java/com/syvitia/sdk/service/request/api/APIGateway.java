/*
 * Interceptors and a headers builder are set on the gateway itself and serve all of its requests.
 * The request methods come as overloads that grow from a url and headers to a per-request
 * HTTPRequestHeadersDelegate and HTTPRequestConfig.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.Map;

/**
 * Sends signed API requests; each method starts the request and returns its call.
 */
public interface APIGateway {

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    void removeHTTPInterceptor(HTTPInterceptor interceptor);

    void setHeadersBuilder(APIGatewayHeadersBuilder headersBuilder);

    /**
     * The GET overloads take their values in urlParams rather than in a body.
     */
    HTTPCall get(String url, Map<String, String> urlParams, Map<String, String> headers, APIGatewayCallback callback);

    HTTPCall get(String url, Map<String, String> urlParams, Map<String, String> headers, boolean isJSONRequest,
                 APIGatewayCallback callback);

    HTTPCall get(String url, Map<String, String> urlParams, Map<String, String> headers,
                 HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback);

    HTTPCall post(String url, Map<String, String> headers, Map<String, String> data, APIGatewayCallback callback);

    HTTPCall post(String url, Map<String, String> headers, Map<String, String> data,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback);

    /**
     * The data overloads send a map, while this one takes a prepared body such as
     * HTTPRequestStringBody or HTTPRequestBytesBody.
     */
    HTTPCall post(String url, Map<String, String> headers, HTTPRequestBody requestBody,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback);

    /**
     * Takes the HTTP method as a string, so a verb other than get or post goes through here.
     */
    HTTPCall send(String method, String url, Map<String, String> headers, Map<String, String> data,
                  HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback);
}
