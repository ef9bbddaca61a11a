/*
 * Runs a CGI request through an ICGIService and, on failure, retries it as a chain of up to four
 * attempts before reporting to the caller. Each public entry point nests three RetryCallback
 * objects. Every attempt's listener calls retryIfFailed, which either calls the next callback in
 * the chain or delivers the result to the caller's ResponseCallback. Each retry URL is rebuilt
 * from the failed attempt's path and query through IGGURLHelper.getCGIURL, using the attempt
 * number 2, 3 or 4. Timeouts alternate: 5000 ms for attempts 1 and 3, and 3000 ms for attempts 2
 * and 4. The shared retryEnabled flag is read at each failure and can cut the chain short.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.util.LogUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IGGCGIRequestRetryService {
    private static final String TAG = "RequestRetry";
    /**
     * Starts as true. Because it is read each time a failure is handled, changing it through
     * setUseRetry also affects chains that are already running.
     */
    private boolean retryEnabled = true;
    /**
     * A single service from the registry is shared by every request and retry this instance makes.
     */
    private ICGIService cgiService = ProviderRegistry.getRequestServiceProvider().createCgiService();

    /**
     * One step of a retry chain. It receives the URL of the attempt that just failed, the same
     * params map, and the caller's callback, which is passed down unchanged.
     */
    private interface RetryCallback {
        void retry(String path, HashMap<String, String> params, ResponseCallback callback);
    }

    /**
     * Supplies the same headers map, by reference, as the request headers for every attempt; a new
     * delegate is created per attempt, but all of them wrap the caller's map.
     */
    private class HeaderDelegate implements HTTPRequestHeadersDelegate {
        private HashMap<String, String> headers;

        public HeaderDelegate(HashMap<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    /**
     * First attempt uses path as given with 5000 ms timeouts. On failure, attempt 2 uses
     * buildRetryUrl(failed, 2) with 3000 ms, attempt 3 uses index 3 with 5000 ms, and attempt 4
     * uses index 4 with 3000 ms. Each retry rebuilds the URL from the URL of the attempt just
     * before it.
     */
    public void postCGIRequestForUnflatStruct(final String path, final HashMap<String, String> params, final HashMap<String, String> headers, final ResponseCallback callback) {
        postUnflat(path, params, headers, 5 * 1000, 5 * 1000, callback,
                new RetryCallback() {
                    @Override
                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                        postUnflat(buildRetryUrl(retryURL, 2), params, headers, 3 * 1000, 3 * 1000, callback,
                                new RetryCallback() {
                                    @Override
                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                        postUnflat(buildRetryUrl(retryURL, 3), params, headers, 5 * 1000, 5 * 1000, callback,
                                                new RetryCallback() {
                                                    @Override
                                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                                        // A null RetryCallback marks the last attempt, so
                                                        // retryIfFailed must hand this result to the caller
                                                        // whatever its outcome.
                                                        postUnflat(buildRetryUrl(retryURL, 4), params, headers, 3 * 1000, 3 * 1000, callback,
                                                                null);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Sends through the ICGIService post overload with explicit timeouts. The path and params are
     * captured so that a failed attempt can pass them to the next step.
     */
    private void postUnflat(final String path, final HashMap<String, String> params, HashMap<String, String> headers, int connectTimeout, int readTimeout, final ResponseCallback callback, final RetryCallback retryCallback) {
        cgiService.post(path, params, connectTimeout, readTimeout, new HeaderDelegate(headers), new CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException exception, JSONObject resultObject, String responseString) {
                retryIfFailed(path, params, callback, exception, resultObject, responseString, retryCallback);
            }
        });
    }

    /**
     * Same four-attempt schedule as the unflat POST chain, but each attempt goes through postFlat.
     */
    public void postCGIRequestForFlatStruct(final String path, final HashMap<String, String> params, final HashMap<String, String> headers, final ResponseCallback callback) {
        postFlat(path, params, headers, 5 * 1000, 5 * 1000, callback,
                new RetryCallback() {
                    @Override
                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                        postFlat(buildRetryUrl(retryURL, 2), params, headers, 3 * 1000, 3 * 1000, callback,
                                new RetryCallback() {
                                    @Override
                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                        postFlat(buildRetryUrl(retryURL, 3), params, headers, 5 * 1000, 5 * 1000, callback,
                                                new RetryCallback() {
                                                    @Override
                                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                                        postFlat(buildRetryUrl(retryURL, 4), params, headers, 3 * 1000, 3 * 1000, callback,
                                                                null);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Uses postWithFlatStruct on the shared service. The connect and read timeouts come from the
     * chain step that calls it.
     */
    private void postFlat(final String path, final HashMap<String, String> params, HashMap<String, String> headers, int connectTimeout, int readTimeout, final ResponseCallback callback, final RetryCallback retryCallback) {
        cgiService.postWithFlatStruct(path, params, connectTimeout, readTimeout, new HeaderDelegate(headers), new CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException exception, JSONObject resultObject, String responseString) {
                retryIfFailed(path, params, callback, exception, resultObject, responseString, retryCallback);
            }
        });
    }

    /**
     * Same four-attempt schedule and timeouts as the POST chains, sent as GET requests through
     * getUnflat.
     */
    public void getCGIRequestForUnflatStruct(final String path, final HashMap<String, String> params, final HashMap<String, String> headers, final ResponseCallback callback) {
        getUnflat(path, params, headers, 5 * 1000, 5 * 1000, callback,
                new RetryCallback() {
                    @Override
                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                        getUnflat(buildRetryUrl(retryURL, 2), params, headers, 3 * 1000, 3 * 1000, callback,
                                new RetryCallback() {
                                    @Override
                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                        getUnflat(buildRetryUrl(retryURL, 3), params, headers, 5 * 1000, 5 * 1000, callback,
                                                new RetryCallback() {
                                                    @Override
                                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                                        getUnflat(buildRetryUrl(retryURL, 4), params, headers, 3 * 1000, 3 * 1000, callback,
                                                                null);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Uses the ICGIService get overload with explicit timeouts and a header delegate for this
     * attempt.
     */
    private void getUnflat(final String path, final HashMap<String, String> params, HashMap<String, String> headers, int connectTimeout, int readTimeout, final ResponseCallback callback, final RetryCallback retryCallback) {
        cgiService.get(path, params, connectTimeout, readTimeout, new HeaderDelegate(headers), new CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException exception, JSONObject resultObject, String responseString) {
                retryIfFailed(path, params, callback, exception, resultObject, responseString, retryCallback);
            }
        });
    }

    /**
     * Same four-attempt schedule as the other chains; each attempt goes through getFlat.
     */
    public void getCGIRequestForFlatStruct(final String path, final HashMap<String, String> params, final HashMap<String, String> headers, final ResponseCallback callback) {
        getFlat(path, params, headers, 5 * 1000, 5 * 1000, callback,
                new RetryCallback() {
                    @Override
                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                        getFlat(buildRetryUrl(retryURL, 2), params, headers, 3 * 1000, 3 * 1000, callback,
                                new RetryCallback() {
                                    @Override
                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                        getFlat(buildRetryUrl(retryURL, 3), params, headers, 5 * 1000, 5 * 1000, callback,
                                                new RetryCallback() {
                                                    @Override
                                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                                        getFlat(buildRetryUrl(retryURL, 4), params, headers, 3 * 1000, 3 * 1000, callback,
                                                                null);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Sends through getWithUnflatStruct on the shared service. The result still passes through
     * retryIfFailed like every other attempt.
     */
    private void getFlat(final String path, final HashMap<String, String> params, HashMap<String, String> headers, int connectTimeout, int readTimeout, final ResponseCallback callback, final RetryCallback retryCallback) {
        cgiService.getWithUnflatStruct(path, params, connectTimeout, readTimeout, new HeaderDelegate(headers), new CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException exception, JSONObject resultObject, String responseString) {
                retryIfFailed(path, params, callback, exception, resultObject, responseString, retryCallback);
            }
        });
    }

    /**
     * General POST chain with the same attempts, URL indexes 2 to 4 and alternating 5000/3000 ms
     * timeouts.
     */
    public void postCGIGeneralRequest(final String path, final HashMap<String, String> params, final HashMap<String, String> headers, final ResponseCallback callback) {
        postGeneral(path, params, headers, 5 * 1000, 5 * 1000, callback,
                new RetryCallback() {
                    @Override
                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                        postGeneral(buildRetryUrl(retryURL, 2), params, headers, 3 * 1000, 3 * 1000, callback,
                                new RetryCallback() {
                                    @Override
                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                        postGeneral(buildRetryUrl(retryURL, 3), params, headers, 5 * 1000, 5 * 1000, callback,
                                                new RetryCallback() {
                                                    @Override
                                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                                        postGeneral(buildRetryUrl(retryURL, 4), params, headers, 3 * 1000, 3 * 1000, callback,
                                                                null);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Uses the same ICGIService post overload as postUnflat; any failure goes to retryIfFailed.
     */
    private void postGeneral(final String path, final HashMap<String, String> params, HashMap<String, String> headers, int connectTimeout, int readTimeout, final ResponseCallback callback, final RetryCallback retryCallback) {
        cgiService.post(path, params, connectTimeout, readTimeout, new HeaderDelegate(headers), new CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException exception, JSONObject resultObject, String responseString) {
                retryIfFailed(path, params, callback, exception, resultObject, responseString, retryCallback);
            }
        });
    }

    /**
     * General GET chain with the same four-attempt schedule, built on getGeneral.
     */
    public void getCGIGeneralRequest(final String path, final HashMap<String, String> params, final HashMap<String, String> headers, final ResponseCallback callback) {
        getGeneral(path, params, headers, 5 * 1000, 5 * 1000, callback,
                new RetryCallback() {
                    @Override
                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                        getGeneral(buildRetryUrl(retryURL, 2), params, headers, 3 * 1000, 3 * 1000, callback,
                                new RetryCallback() {
                                    @Override
                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                        getGeneral(buildRetryUrl(retryURL, 3), params, headers, 5 * 1000, 5 * 1000, callback,
                                                new RetryCallback() {
                                                    @Override
                                                    public void retry(String retryURL, HashMap<String, String> params, final ResponseCallback callback) {
                                                        getGeneral(buildRetryUrl(retryURL, 4), params, headers, 3 * 1000, 3 * 1000, callback,
                                                                null);
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Uses the ICGIService get overload; its outcome is handled by retryIfFailed like every other
     * attempt.
     */
    private void getGeneral(final String path, final HashMap<String, String> params, HashMap<String, String> headers, int connectTimeout, int readTimeout, final ResponseCallback callback, final RetryCallback retryCallback) {
        cgiService.get(path, params, connectTimeout, readTimeout, new HeaderDelegate(headers), new CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException exception, JSONObject resultObject, String responseString) {
                retryIfFailed(path, params, callback, exception, resultObject, responseString, retryCallback);
            }
        });
    }

    /**
     * A retry happens only when all three hold: the exception reports an occurrence, retrying is
     * enabled, and a next step exists. Otherwise the caller gets this attempt's exception, object
     * and response text as they are, so a success ends the chain at once.
     */
    private void retryIfFailed(String path, HashMap<String, String> params, ResponseCallback callback, IGGException exception, JSONObject resultObject, String responseString, RetryCallback retryCallback) {
        if (exception.isOccurred() && retryEnabled && retryCallback != null)
            retryCallback.retry(path, params, callback);
        else
            callback.onResponse(exception, resultObject, responseString);
    }

    /**
     * Keeps only the path and query of the failed URL and lets IGGURLHelper.getCGIURL build a new
     * URL for the given attempt number. For example, a failed URL with path /a/b and query k=v is
     * rebuilt from "/a/b?k=v" with index 2.
     */
    private String buildRetryUrl(String failedUrl, int retryCount) {
        try {
            URL url = new URL(failedUrl);
            String protocol = url.getProtocol();
            String host = url.getHost();
            String path = url.getPath();
            String query = url.getQuery();
            LogUtils.i(TAG, "protocol:" + protocol + ",host:" + host + ",path:" + path);
            // Protocol and host from the failed URL are only logged; the query is added back with
            // "?" only when one exists.
            String retryURL = IGGURLHelper.getCGIURL(path + (query != null ? "?" + query : ""), retryCount);
            LogUtils.i(TAG, "retryURL:" + retryURL);
            return retryURL;
        } catch (Exception e) {
            LogUtils.e("", "", e);
            return "";
        }

    }

    /**
     * Turns retrying on or off for every chain handled by this instance, including chains already
     * in progress.
     */
    public void setUseRetry(boolean use) {
        retryEnabled = use;
    }


}
