/*
 * Sends one service request through an API gateway and falls back across a list of base URLs,
 * reporting a single result to the request's finish listener. call picks the HTTP method and
 * starts the first attempt on the head of the URL list. Every gateway outcome is turned into a
 * CallResult by toGatewayCallback and handed to a FallbackResultHandler. That handler either drops
 * the head URL and resends, or saves the head as the working base URL and notifies the listener.
 * Each outgoing request gets User-Agent and Charset headers from an interceptor and signed headers
 * from commonHeadsBuilder.
 */
package com.syvitia.sdk.service.request.prefixe;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGSignHeadersBuilder;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.api.APIGateway;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.sdk.service.request.api.APIGatewayImpl;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.common.ServiceURLBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGServiceCall {


    private static final String TAG = "IGGServiceCall";

    /**
     * Used only to save the working base URL through the ServiceURLBuilder.
     */
    private Context context;

    private APIGateway apiGateway;

    /**
     * The signing callback reads this field each time a request is built, so a builder set through
     * setCommonHeadsBuilder applies to every later request.
     */
    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;

    /**
     * httpCode holds the HTTP status for a response, or the HTTPException error code for a
     * connection error; errorCode is 0 on success, 6000 for a non-200 response, and 3000, 4000 or
     * the exception's own code otherwise.
     */
    private static class CallStatus {

        public int httpCode;

        public int errorCode;

        public String message;

        public CallStatus(int httpCode, int errorCode, String message) {
            this.httpCode = httpCode;
            this.errorCode = errorCode;
            this.message = message;
        }

        /**
         * Every code other than 200 counts as a failure, including the 900 to 902 codes that
         * trigger a URL switch.
         */
        public boolean isOccurred() {
            return this.httpCode != 200;
        }

    }

    private static class CallResult {

        public CallStatus status;

        /**
         * Set only for a 200 response; it stays null for every failure.
         */
        public String body;

    }

    interface ResultCallback {

        /**
         * 返回结果
         */
         void onResult(CallResult result);

    }

    /**
     * One instance serves a whole call and passes itself again on each retry, so urls shrinks by
     * one on every switch and its head is always the URL just tried.
     */
    abstract class FallbackResultHandler implements ResultCallback {
        final List<String> urls;
        final IGGServiceRequest.IGGServiceRequestFinishListener listener;
        final ServiceURLBuilder urlBuilder;

        FallbackResultHandler(List<String> urls, IGGServiceRequest.IGGServiceRequestFinishListener listener, ServiceURLBuilder urlBuilder) {
            this.urls = urls;
            this.listener = listener;
            this.urlBuilder = urlBuilder;
        }

        /**
         * 判断返回结果，如果是域名可重新的，尝试下一个域名。如果不是，回调接口，并保存有效域名。
         */
        @Override
        public void onResult(CallResult result) {

            // Example with urls [A, B]: A fails with code 900, so A is removed and B is tried; B
            // answers 200, so the single-URL branch saves B and the listener gets error code 0
            // with the body.
            if (urls.size() > 1) {
                if (isRetryable(result)) {
                    urls.remove(0);
                    retryWithNextUrl(urls);
                } else {
                    // Any result that does not trigger a switch marks the head URL as available,
                    // even a non-200 HTTP response such as 500.
                    urlBuilder.saveAvailableBaseURL(context, urls.get(0));
                    if (listener != null) {
                        listener.onFinished(IGGException.exception(result.status.errorCode + ""), result.body);
                    }
                }
            } else {
                // On the last URL the listener is always called, but the URL is saved only when
                // the result would not have triggered a switch.
                if (isNotRetryable(result)) {
                    urlBuilder.saveAvailableBaseURL(context, urls.get(0));
                }
                if (listener != null) {
                    listener.onFinished(IGGException.exception(result.status.errorCode + ""), result.body);
                }

            }

        }

        /**
         * Implementations resend the same path, parameters and headers to urls.get(0) with this
         * handler as the callback.
         */
        public abstract void retryWithNextUrl(List<String> urls);
    }

    public IGGServiceCall(Context context, String gameId, String secretKey) {

        this.context = context;

        this.apiGateway = APIGatewayImpl.create("", new IGGSignHeadersBuilder() {
            @Override
            public Map<String, String> buildHeaders(String requestUrl, Map<String, String> extraHeaders) {
                // Every "/client/" is removed from the URL before signing; a URL without it is
                // reduced to an empty string, so no Resource entry is signed for it.
                String strippedUrl = stripClientPrefix(requestUrl);
                return commonHeadsBuilder.build(strippedUrl, extraHeaders);
            }
        });

        this.apiGateway.addHTTPInterceptor(new HTTPInterceptor() {

            @Override
            public void interceptRequest(HTTPRequest request) {
                // A new User-Agent is generated for every request, and an empty one is left out
                // rather than sent.
                String userAgent = new IGGUserAgentGenerator().generate();
                // Set User-Agent
                if (!"".equals(userAgent)) {
                    request.getHeaders().addHeader("User-Agent", userAgent);
                }
                // Set charset=utf-8
                request.getHeaders().addHeader("Charset", "UTF-8");
            }

            @Override
            public void interceptResponse(HTTPRequest request, HTTPResponse response) {

            }

            @Override
            public void interceptException(HTTPRequest request, HTTPException exception) {

            }
        });

        // The default signer is created after the gateway, which is fine because the gateway
        // callback only reads the field when a request is sent.
        this.commonHeadsBuilder = new IGGServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, "2.3");

    }

    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder commonHeadsBuilder) {
        this.commonHeadsBuilder = commonHeadsBuilder;
    }

    /**
     * Returns silently, and never calls the listener, when there is no request, no URL builder, or
     * a null or empty base URL list; request methods other than the four handled here send
     * nothing.
     */
    public void call(IGGServiceRequest serviceRequest, IGGServiceLegacyRequest legacyRequest) {

        if (serviceRequest == null || serviceRequest.getServiceURLBuilder() == null) {
            return;
        }

        IGGServiceRequest.RequestMethod method = serviceRequest.getMethod();
        ServiceURLBuilder urlBuilder = serviceRequest.getServiceURLBuilder();
        String urlPath = urlBuilder.getPath();
        List<String> urls = serviceRequest.getServiceURLBuilder().getBaseURLs();
        HashMap<String, String> params = serviceRequest.getParameters();
        HashMap<String, String> heads = serviceRequest.getHeads();
        IGGServiceRequest.IGGServiceRequestFinishListener listener = serviceRequest.getRequestFinishListener();

        if (urls != null && urls.size() > 0) {
            switch (method) {
                case GET:
                    getWithFallback(urlBuilder, urlPath, urls, params, heads, serviceRequest.enableDoOutput(), listener);
                    break;
                case POST:
                    postWithFallback(urlBuilder, urlPath, urls, params, heads, listener);
                    break;
                case PUT:
                    putWithFallback(urlBuilder, urlPath, urls, params, heads, listener);
                    break;
                case PATCH:
                    patchWithFallback(urlBuilder, urlPath, urls, params, heads, listener);
            }
        }

    }

    /**
     * Example: "x/client/y" becomes "xy".
     */
    private String stripClientPrefix(String urlPath) {
        if (! TextUtils.isEmpty(urlPath) && urlPath.contains("/client/")) {
            return urlPath.replace("/client/", "");
        }
        return "";
    }

    private void getWithFallback(final ServiceURLBuilder urlBuilder, final String path, final List<String> urls, final HashMap<String, String> params, final HashMap<String, String> heads, final boolean enableDoOutput, final IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // The first attempt goes to the head of the list; the handler switches to later URLs only
        // for codes 900 to 902.
        getRequest(urls.get(0), path, params, heads, enableDoOutput, new FallbackResultHandler(urls, listener, urlBuilder) {
            @Override
            public void retryWithNextUrl(List<String> urls) {
                getRequest(urls.get(0), path, params, heads, enableDoOutput, this);
            }
        });
    }

    private void getRequest(final String url, final String path, final HashMap<String, String> params, final HashMap<String, String> heads, final boolean enableDoOutput, final ResultCallback callback) {
        // The full URL is the base URL followed by the builder's path.
        this.apiGateway.get(url + path, params, heads, null, buildRequestConfig(), toGatewayCallback(callback));
    }

    private void postWithFallback(final ServiceURLBuilder urlBuilder, final String path, final List<String> urls, final HashMap<String, String> params, final HashMap<String, String> heads, final IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        postRequest(urls.get(0), path, params, heads, new FallbackResultHandler(urls, listener, urlBuilder) {
            @Override
            public void retryWithNextUrl(List<String> urls) {
                postRequest(urls.get(0), path, params, heads, this);
            }
        });
    }

    final void postRequest(final String url, final String path, final HashMap<String, String> params, final HashMap<String, String> heads, final ResultCallback callback) {

        // post and send take headers before parameters, while get takes parameters first.
        this.apiGateway.post(url + path, heads, params, null, buildRequestConfig(), toGatewayCallback(callback));
    }

    private void putWithFallback(final ServiceURLBuilder urlBuilder, final String path, final List<String> urls, final HashMap<String, String> params, final HashMap<String, String> heads, final IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        putRequest(urls.get(0), path, params, heads, new FallbackResultHandler(urls, listener, urlBuilder) {
            @Override
            public void retryWithNextUrl(List<String> urls) {
                putRequest(urls.get(0), path, params, heads, this);
            }
        });
    }

    final void putRequest(final String url, final String path, final HashMap<String, String> params, final HashMap<String, String> heads, final ResultCallback callback) {

        this.apiGateway.send(HTTPRequest.PUT, url + path, heads, params, null, buildRequestConfig(), toGatewayCallback(callback));
    }

    private void patchWithFallback(final ServiceURLBuilder urlBuilder, final String path, final List<String> urls, final HashMap<String, String> params, final HashMap<String, String> heads, final IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        patchRequest(urls.get(0), path, params, heads, new FallbackResultHandler(urls, listener, urlBuilder) {
            @Override
            public void retryWithNextUrl(List<String> urls) {
               patchRequest(urls.get(0), path, params, heads, this);
            }
        });
    }

    final void patchRequest(final String url, final String path, final HashMap<String, String> params, final HashMap<String, String> heads, final ResultCallback callback) {

        this.apiGateway.send(HTTPRequest.PATCH, url + path, heads, params, null, buildRequestConfig(), toGatewayCallback(callback));
    }

    /**
     * A new config is built for every attempt; gateway retries are turned off, so the URL fallback
     * is the only retry.
     */
    private HTTPRequestConfig buildRequestConfig() {
        HTTPRequestConfig.Builder configBuilder = new HTTPRequestConfig.Builder();
        configBuilder.shouldRetry(false);
        return configBuilder.build();
    }

    /**
     * Every gateway outcome, successful or not, reaches callback.onResult exactly once through
     * this adapter.
     */
    private APIGatewayCallback toGatewayCallback(final ResultCallback callback) {
        return new APIGatewayCallback() {

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                CallStatus status;

                CallResult result = new CallResult();

                if (response.getCode() == 200) {
                    status = new CallStatus(response.getCode(), 0, "success");
                    result.body = response.getBody().getString();
                    result.status = status;
                } else {
                    // A non-200 response is reported with error code 6000 and no body.
                    status = new CallStatus(response.getCode(), 6000, "fail");
                    result.status = status;
                }

                callback.onResult(result);

            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                CallStatus status;
                int error = 0;

                // Invalid URL and unsupported method map to 3000, the three request-failure cases
                // map to 4000, and any other error keeps its own code.
                switch (exception.getError()) {
                    case INVALID_REQUEST_URL:
                        error = 3000;
                    case REQUEST_METHOD_UNSUPPORT:
                        error = 3000;
                        break;
                    case CREATE_REQUEST_FAIL:
                    case REQUEST_THROW_EXCEPTION_FAIL:
                    case REQUEST_THROW_RUNTIME_EXCEPTION_FAIL:
                        error = 4000;
                        break;
                    default:
                        error = exception.getError().getCode();
                        break;
                }
                // The message stays empty when the exception carries no throwable.
                String message = "";
                if (exception.getThrowable() != null) {
                    message = exception.getThrowable().getMessage();
                }
                // httpCode is the exception's error code, which isRetryable compares with 900, 901
                // and 902, so only those connection errors lead to another URL.
                status = new CallStatus(exception.getError().getCode(), error, message);

                CallResult result = new CallResult();
                result.status = status;
                callback.onResult(result);
            }
        };
    }


    private boolean isRetryable(CallResult result) {
        return result.status.isOccurred() && (result.status.httpCode == 900 || result.status.httpCode == 901 || result.status.httpCode == 902);
    }

    /**
     * The exact negation of isRetryable: true for success and for any failure code outside 900 to
     * 902.
     */
    private boolean isNotRetryable(CallResult result) {
        return ! result.status.isOccurred() || (! (result.status.httpCode == 900 || result.status.httpCode == 901 || result.status.httpCode == 902));
    }

    public interface IGGServiceLegacyRequest {

        /**
         * Declared here for callers that pass a legacy request alongside a service request.
         */
        void legacyGet(String url, HashMap<String, String> params, HashMap<String, String> heads, IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener listener);

        void legacyPost(String url, HashMap<String, String> params, HashMap<String, String> heads, IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener listener);
    }

}
