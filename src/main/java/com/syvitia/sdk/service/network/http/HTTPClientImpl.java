/*
 * Turns an HTTPRequest into a lazily run HTTPCall. When that call runs, it merges client and
 * delegate headers, passes a copy of the request through the interceptors, opens and configures an
 * HTTPConnection, dispatches on the method, builds an HTTPResponse and reports the outcome to the
 * interceptors. Every outcome is packed into a ClientResult rather than thrown, and
 * executeWithRetry may run the whole sequence a second time. Client timeouts and headers are read
 * on each attempt, and the interceptor list may change from other threads meanwhile.
 */
package com.syvitia.sdk.service.network.http;

import android.support.annotation.NonNull;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStreamBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPClientImpl implements HTTPClient {
    public static final String TAG = "HTTPClientImpl";

    public static final int CONNECTION_TIMEOUT_DEFAULT = 15000;
    public static final int SO_TIMEOUT_DEFAULT = 15000;

    private static final int MIN_SO_TIMEOUT = 3000;
    private static final int MIN_CONNECTION_TIMEOUT = 3000;

    private List<HTTPInterceptor> interceptors;
    private int soTimeout;
    private int connectionTimeout;
    private HTTPRequestHeaders requestHeaders;

    private HTTPInterceptor protocolInterceptor = new HTTPInterceptor() {

        public void interceptRequest(HTTPRequest request) {
            LogUtils.i(TAG, "pre Protocol:" + request.getUrl().getProtocol());
            LogUtils.i(TAG, "after Protocol:" + request.getUrl().getProtocol());
        }

        public void interceptResponse(HTTPRequest request, HTTPResponse response) {

        }

        public void interceptException(HTTPRequest request, HTTPException exception) {

        }
    };

    public HTTPClientImpl() {
        // Copy-on-write, so the notify loops iterate a snapshot while interceptors are added or
        // removed from another thread.
        interceptors = new CopyOnWriteArrayList<HTTPInterceptor>();
        requestHeaders = new HTTPRequestHeaders();
        soTimeout = SO_TIMEOUT_DEFAULT;
        connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        // Registered first, so it runs before any interceptor added later.
        addHTTPInterceptor(protocolInterceptor);
    }

    /**
     * Clamps to at least MIN_SO_TIMEOUT. For example, 1000 becomes 3000, 3000 takes the else
     * branch and stays 3000, and 5000 is kept. The value is used only for requests without their
     * own config.
     */
    public void setSoTimeout(int soTimeout) {
        if (soTimeout > MIN_SO_TIMEOUT) {
            this.soTimeout = soTimeout;
        } else {
            this.soTimeout = MIN_SO_TIMEOUT;
        }
    }

    public void setConnectionTimeout(int connectionTimeout) {
        if (connectionTimeout > MIN_CONNECTION_TIMEOUT) {
            this.connectionTimeout = connectionTimeout;
        } else {
            this.connectionTimeout = MIN_CONNECTION_TIMEOUT;
        }
    }

    public void setHeaders(Map<String, String> headers) {
        this.requestHeaders.setHeaders(headers);
    }

    @Override
    public HTTPCall request(HTTPRequest request) {
        return request(request, null);
    }

    public HTTPCall request(final HTTPRequest request, final HTTPConnection connection) {
        // The connection is chosen once per call, so a retry reuses it. With HTTPConnectionImpl
        // this works because disconnect clears it and openConnection makes a new one.
        final HTTPConnection requestConnection = connection == null ? new HTTPConnectionImpl() : connection;
        // Nothing is sent here; the task runs only when the returned call is executed or enqueued.
        HTTPTask httpTask = new HTTPTask(new HTTPTask.TaskRunnable() {

            @Override
            ClientResult createResult() {
                return executeWithRetry(request, requestConnection);
            }
        });

        return new HTTPCallImpl(httpTask);
    }

    /**
     * Makes at most two attempts. A second one runs only if the first result allows retry and
     * either failed with a non-runtime exception or returned a status from 400 to 599. For
     * example, a 503 or 404 retries once, while a 302 or 200 does not. The second result is
     * returned whatever it holds.
     */
    private ClientResult executeWithRetry(HTTPRequest request, @NonNull HTTPConnection requestConnection) {
        ClientResult result = executeRequest(request, requestConnection);


        if (result.shouldRetry) {
            boolean shouldExecuteRetry = false;

            boolean isConnectionException = (result.exception != null && (!result.runtimeFailed)); // 非运行时异常

            boolean isResponseError = ((result.response != null && 400
                            <= result.response.getCode() && result.response.getCode() < 600)); // http 错误码 操作失败


            // 运行时异常不进行重试
            shouldExecuteRetry = isConnectionException || isResponseError;

            if (shouldExecuteRetry) {
                LogUtils.d(TAG, "request 基础重试机制 尝试重试");
                result = executeRequest(request, requestConnection);
            }
        }

        return result;
    }

    /**
     * Runs one attempt. Each failure stage sets its own exception code, tells the interceptors and
     * returns. It adds headers to the caller's request, so a retry merges the client and delegate
     * headers into it again.
     */
    private ClientResult executeRequest(final HTTPRequest request, @NonNull HTTPConnection requestConnection) {
        if (request.getHeaders() == null) {
            // Ensures getHeaders is non-null for the merges below and for the copy given to
            // interceptors.
            request.setHeaders(new HTTPRequestHeaders());
        }
        if (requestHeaders != null) {
            request.getHeaders().addHeaders(requestHeaders.getHeaders());
        }

        try {
            final ClientResult result = new ClientResult();
            if (request.getHeadersDelegate() != null) {
                LogUtils.d(TAG, "custom headers delegate.");
                Map<String, String> customDelegateHeaders = request.getHeadersDelegate().getHeaders();
                request.getHeaders().addHeaders(customDelegateHeaders);
            }
            result.request = request;
            // Interceptors work on a copy from newBuilder, so their changes reach the connection
            // but not result.request, which is what the notify methods pass on.
            final HTTPRequest interceptedRequest = applyRequestInterceptors(result);
            result.interceptedRequest = interceptedRequest;
            LogUtils.i(TAG, "Resource api:" + interceptedRequest.getUrl());

            // Read from the intercepted copy, so the copy's config decides retry.
            if (interceptedRequest.getHttpRequestConfig() != null) {
                result.shouldRetry = interceptedRequest.getHttpRequestConfig().isShouldRetry();
            } else {
                result.shouldRetry = DEFAULT_SHOULD_RETRY;
            }

            LogUtils.i(TAG, "request 基础重试机制：" + result.shouldRetry);



            if (interceptedRequest.getUrl() == null) {
                result.exception = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "domain is null.");
                notifyException(result);

                return result;
            }

            try {
                requestConnection.openConnection(interceptedRequest);
                // Must follow openConnection, because the HTTPConnectionImpl setters do nothing
                // while no URL connection exists.
                applyConnectionSettings(requestConnection, interceptedRequest);
                // Headers go on before any method below calls connect, since HttpURLConnection
                // refuses new request properties once connected.
                requestConnection.headers(interceptedRequest.getHeaders().getHeaders());
            } catch (IOException e) {
                result.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect error.", e));
                notifyException(result);

                return result;
            }

            // 如果获取到的connection不是已连接状态
            if (!requestConnection.isConnected()) {
                LogUtils.e(TAG, "Connection is closed!");
                result.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect closed."));
                notifyException(result);
                return result;
            }

            // 流式响应由响应体负责断开连接
            boolean enableDelayDisconnected = false;

            // The finally disconnects on every exit from this block, including the
            // unsupported-method return, unless a stream body took over the connection. This catch
            // also receives RuntimeExceptions thrown while sending or reading, so they become
            // REQUEST_THROW_EXCEPTION_FAIL and stay retryable.
            try {
                // GET maps to list, POST to create, PUT to update and PATCH to patch. Any other
                // method, for example DELETE, is reported as REQUEST_METHOD_UNSUPPORT without
                // connecting.
                switch (interceptedRequest.getMethod()) {

                    case "GET":
                        requestConnection.list(interceptedRequest);
                        break;
                    case "POST":
                        requestConnection.create(interceptedRequest);
                        break;
                    case "PUT":
                        requestConnection.update(interceptedRequest);
                        break;
                    case "PATCH":
                        requestConnection.patch(interceptedRequest);
                        break;
                    default: {
                        result.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, new Exception("unsupport request " + interceptedRequest.getMethod()));
                        notifyException(result);
                        return result;
                    }
                }

                HTTPResponse httpResponse = new HTTPResponse();
                int responseCode = requestConnection.getResponseCode();
                httpResponse.setCode(responseCode);

                Map<String, List<String>> headerMap = requestConnection.getHeaderFields();
                // Status and headers are recorded for every code, so a 404 still yields a response
                // with headers.
                httpResponse.getHeaders().setOriginalHeaders(headerMap);
                httpResponse.getHeaders().parseHeaderFileds();

                // Only 200 to 299 get a body. For other codes the body stays unset and exception
                // stays null, so an enqueued call reports them through onResponse.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {

                    // A null content type falls to the string path.
                    boolean isStreamType = requestConnection.getContentType() != null && requestConnection.getContentType()
                            .contains("application/octet-stream");
                    HTTPResponseBody responseBody;
                    if (isStreamType) {
                        LogUtils.i(TAG, "Response is stream.");
                        responseBody = new HTTPResponseStreamBody(requestConnection.getInputStream(), requestConnection);
                        // The stream body keeps the connection, so the finally below must not
                        // close it; closing is left to that body.
                        enableDelayDisconnected = true;
                    } else {
                        HTTPResponseStringBody stringBody = new HTTPResponseStringBody();

                        stringBody.setBodyBytes(readStream(requestConnection.getInputStream()));
                        stringBody.parseString();
                        responseBody = stringBody;

                        LogUtils.i(TAG, "Response is String.");
                    }

                    responseBody.setContentType(requestConnection.getContentType());

                    httpResponse.setBody(responseBody);

                }

                result.response = httpResponse;
                notifyResponse(result);
                return result;

            } catch (Exception e) {
                result.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL, new Exception("http read error.", e));
                notifyException(result);
                return result;
            } finally {
                if (!enableDelayDisconnected) {
                    requestConnection.disconnect();
                }
            }

        } catch (RuntimeException runtimeException) {
            // Reached by runtime errors outside the inner try, such as those from header merging,
            // interceptors or config access. The fresh result has no interceptedRequest and
            // shouldRetry false, and no interceptor is notified.
            LogUtils.e(TAG, "Exception in network thread.", runtimeException);
            ClientResult result = new ClientResult();
            result.request = request;
            result.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL
                    , new Exception("http error for RuntimeException!!", runtimeException));
            result.runtimeFailed = true;
            return result;
        }
    }

    /**
     * With no request config the client timeouts apply. With a config, its timeouts replace them
     * unclamped, and the cache and input/output flags are applied only when the request enables
     * output.
     */
    private void applyConnectionSettings(HTTPConnection requestConnection, HTTPRequest interceptedRequest) {
        if (interceptedRequest.getHttpRequestConfig() == null) {
            requestConnection.setConnectTimeout(connectionTimeout);
            requestConnection.setReadTimeout(soTimeout);
        } else {
            requestConnection.setConnectTimeout(interceptedRequest.getHttpRequestConfig().getConnectTimeOut());
            requestConnection.setReadTimeout(interceptedRequest.getHttpRequestConfig().getReadTimeOut());

            if (interceptedRequest.enableDoOutput()) {
                requestConnection.setUseCaches(interceptedRequest.getHttpRequestConfig().isUseCaches());
                requestConnection.setDoOutput(interceptedRequest.getHttpRequestConfig().isDoOutput());
                requestConnection.setDoInput(interceptedRequest.getHttpRequestConfig().isDoInput());
            }
        }
    }

    /**
     * Passes the original request, not the intercepted copy, to each interceptor in registration
     * order.
     */
    private void notifyException(ClientResult result) {
        for (HTTPInterceptor interceptor : interceptors) {
            interceptor.interceptException(result.request, result.exception);
        }
    }

    private void notifyResponse(ClientResult result) {
        for (HTTPInterceptor interceptor : interceptors) {
            interceptor.interceptResponse(result.request, result.response);
        }
    }


    /**
     * Every interceptor changes the same copy in place, in registration order, and that copy is
     * what is returned.
     */
    private HTTPRequest applyRequestInterceptors(ClientResult result) {
        HTTPRequest request = result.request.newBuilder().build();
        for (HTTPInterceptor interceptor : interceptors) {
            interceptor.interceptRequest(request);
        }

        return request;
    }

    /**
     * Reads in 4096-byte chunks until read returns -1 and returns the collected bytes, which is an
     * empty array for an empty body.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buf = new byte[4096];
        int len;

        ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buf)) > 0) {
                bufferOutputStream.write(buf, 0, len);
            }

        } finally {
            try {
                bufferOutputStream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return bufferOutputStream.toByteArray();
    }

    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        // Null is ignored. The same interceptor can be added twice and then runs twice, while
        // remove takes out one occurrence.
        if (interceptor == null) return;
        interceptors.add(interceptors.size(), interceptor);
    }

    public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        interceptors.remove(interceptor);
    }


    /**
     * Carries one attempt's outcome: request is the caller's object and interceptedRequest is the
     * copy actually sent. response is set when a status was read, and exception when a stage
     * failed.
     */
    static class ClientResult {
        HTTPRequest request;
        HTTPRequest interceptedRequest;
        HTTPResponse response;
        HTTPException exception;
        boolean shouldRetry;
        boolean runtimeFailed = false;

    }

}
