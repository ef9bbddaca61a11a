/*
 * Gateway that turns get, post and send calls into HTTPRequest objects. It resolves each URL
 * against an optional base and enqueues the request on an HTTPClient with the caller's callback,
 * returning the call, or null when there is no client. Signing happens outside these methods: the
 * constructor registers an interceptor that asks the current headers builder for headers on each
 * outgoing request and merges them in. The headers builder is read at request time, so
 * setHeadersBuilder affects later requests. create wires a client from the provider registry and,
 * if none is given, a default signing builder.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.interceptors.LoadCGIFailedInterceptor;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 用于http类型的api请求
 */
public class APIGatewayImpl implements APIGateway{

    private final static String TAG = "APIGatewayImpl";

    /**
     * Public and mutable; create reads it only when it builds a default headers builder, so
     * changing it later does not affect gateways already created.
     */
    public static String secretKey = "YOUR_SECRET_KEY";

    /** HTTPClient {@link HTTPClient} */
    protected HTTPClient httpClient;

    /**处理请求头部的内容，如签名*/
    protected APIGatewayHeadersBuilder headersBuilder;

    /**
     * Null when no base was given or it failed to parse; URLs are then used exactly as passed.
     */
    private URL baseUrl;

    private APIGatewayImpl(Builder builder) {
        httpClient = builder.httpClient;
        if (httpClient != null) {
            // interceptor is a field initializer, which Java runs before this constructor body, so
            // it is already set here; the signing, logging and failed-load interceptors are added
            // in that order.
            httpClient.addHTTPInterceptor(interceptor);
            httpClient.addHTTPInterceptor(new HTTPLogInterceptor());
            httpClient.addHTTPInterceptor(new LoadCGIFailedInterceptor());
        }

        // A malformed base is only logged, leaving baseUrl null instead of failing construction.
        if (builder.baseUrl != null && !"".equals(builder.baseUrl)) {
            try {
                baseUrl = new URL(builder.baseUrl);
            } catch (MalformedURLException e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * 通过实现HTTPInterceptor接口，加入到HTTPClient中，增加HTTP请求时处理自有逻辑
     * 
     * @param interceptor {@link HTTPInterceptor}
     */
    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        httpClient.addHTTPInterceptor(interceptor);
    }

    /**
     * 删除{@link HTTPInterceptor}
     * 
     * @param interceptor
     */
    @Override
    public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        httpClient.removeHTTPInterceptor(interceptor);
    }

    /**
     * @param baseUrl 请求的基础地址
     * @param headersBuilder Http请求Headers的生成类，为空时使用默认的类
     */
    public static APIGatewayImpl create(String baseUrl, APIGatewayHeadersBuilder headersBuilder) {

        Builder builder = new Builder();
        if (baseUrl != null && !"".equals(baseUrl)) {
            builder.baseUrl(baseUrl);
        }

        // Each gateway created here gets a client from the registered provider.
        builder.restAPIClient(ProviderRegistry.getHttpClientProvider().createHttpClient());
        // 如果未设置Headers的生成类，使用默认的类
        if (headersBuilder == null) {
            // The default builder takes the current static secretKey and the game id from the
            // shared SDK instance.
            headersBuilder = new APIGatewayDefaultHeadersBuilder(IGGSDK.sharedInstance().getGameId(), secretKey,
                            "YOUR_API_USERNAME");
        }
        APIGatewayImpl gateway = builder.build();
        // The builder is set after construction; because the signing interceptor reads the field
        // on every request, requests sent through this gateway are signed from then on.
        gateway.setHeadersBuilder(headersBuilder);
        return gateway;
    }

    /**
     * 设置Http请求Headers的生成类
     * 
     * @param headersBuilder
     */
    @Override
    public void setHeadersBuilder(APIGatewayHeadersBuilder headersBuilder) {
        this.headersBuilder = headersBuilder;
    }

    @Override
    public HTTPCall get(String url, Map<String, String> urlParams, Map<String, String> headers, APIGatewayCallback callback) {
    	// Defaults to sending parameters with the URL instead of in a body.
    	return get(url, urlParams, headers, false, callback);
    }

    @Override
    public HTTPCall get(String url, Map<String, String> urlParams, Map<String, String> headers, boolean isJSONRequest, APIGatewayCallback callback) {
        // Without a client no request is made and null is returned, as in every request method
        // here.
        if (httpClient == null) {
            return null;
        }
        
        HTTPRequest.Builder builder = new HTTPRequest.Builder();
        // In JSON mode the parameters go into a string body and output is enabled, even though the
        // method stays GET; otherwise they are passed to the builder together with the URL.
        if (isJSONRequest) {
        	// Base and url are joined by plain concatenation, so a base ending in /api with url
        	// /users gives …/api/users; no slash is added or removed.
        	builder.url(baseUrl != null ? baseUrl.toString() + url : url);
        	builder.body(new HTTPRequestStringBody(urlParams));        	
        } else {
        	builder.url(baseUrl != null ? baseUrl.toString() + url : url, urlParams);
        }
        builder.method("GET");
        builder.setEnableDoOutput(isJSONRequest);
        builder.headers(headers);
        HTTPRequest request = builder.build();
        HTTPCall call = httpClient.request(request);
        // The request is handed to enqueue with the callback, and the call is returned to the
        // caller.
        call.enqueue(callback);
        return call;
    }
    
    @Override
    public HTTPCall get(String url, Map<String, String> urlParams, Map<String, String> headers, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback) {
        if (httpClient == null) {
            return null;
        }
        HTTPRequest request = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url, urlParams)
                        .method("GET")
                        .headers(headers)
                        .headersDelegate(headersDelegate)
                        .requestConfig(requestConfig)
                        .build();
        HTTPCall call = httpClient.request(request);
        call.enqueue(callback);
        return call;
    }

    @Override
    public HTTPCall post(String url, Map<String, String> headers, Map<String, String> data, APIGatewayCallback callback) {
        if (httpClient == null) {
            return null;
        }

        HTTPRequest request = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url)
                        .method("POST")
                        .headers(headers)
                        .body(new HTTPRequestStringBody(data))
                        .build();

        HTTPCall call = httpClient.request(request);
        call.enqueue(callback);
        return call;
    }
    
    @Override
    public HTTPCall post(String url, Map<String, String> headers, Map<String, String> data, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback) {
        if (httpClient == null) {
            return null;
        }

        HTTPRequest request = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url)
                        .method("POST")
                        .headers(headers)
                        .body(new HTTPRequestStringBody(data))
                        .headersDelegate(headersDelegate)
                        .requestConfig(requestConfig)
                        .build();

        HTTPCall call = httpClient.request(request);
        call.enqueue(callback);
        return call;
    }
    
    @Override
    public HTTPCall post(String url, Map<String, String> headers, HTTPRequestBody requestBody, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback) {
        if (httpClient == null) {
            return null;
        }

        HTTPRequest request = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url)
                        .method("POST")
                        .headers(headers)
                        .body(requestBody)
                        .headersDelegate(headersDelegate)
                        .requestConfig(requestConfig)
                        .build();

        HTTPCall call = httpClient.request(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Sends data as a string body with the given method, such as PUT or PATCH.
     */
    @Override
    public HTTPCall send(String method, String url, Map<String, String> headers, Map<String, String> data, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, APIGatewayCallback callback) {
        if (httpClient == null) {
            return null;
        }

        HTTPRequest request = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url)
                        .method(method)
                        .headers(headers)
                        .body(new HTTPRequestStringBody(data))
                        .headersDelegate(headersDelegate)
                        .requestConfig(requestConfig)
                        .build();

        HTTPCall call = httpClient.request(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取http头部签名
     */
    private HTTPInterceptor interceptor = new HTTPInterceptor() {
        @Override
        public void interceptRequest(HTTPRequest request) {
            if (headersBuilder == null) {
                // headersBuilder为空返回
                return;
            }
            // Each request is signed with the time it passes through here, which feeds the Date
            // header and the signature.
            Date requestTime = Calendar.getInstance().getTime();
            // The generated headers are merged into the headers the request already carries.
            request.getHeaders().addHeaders(headersBuilder.build(request, requestTime));
        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        }

        @Override
        public void interceptException(HTTPRequest request, HTTPException e) {
        }
    };

    /**
     * Collects the client and base URL; build passes both to the private constructor, which
     * registers the interceptors on the client.
     */
    public static class Builder {
        private HTTPClient httpClient;

        private String baseUrl;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder restAPIClient(HTTPClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public APIGatewayImpl build() {
            return new APIGatewayImpl(this);
        }
    }
}
