/*
 * Wraps a general HTTP request service and turns its raw callback (error, status code, body) into
 * a CGI result: error, parsed JSON object, and response text. Each request, GET or POST, hands the
 * underlying service an anonymous listener that routes the outcome through one of two checkers.
 * handleResult runs for the flat/unflat entry points and extracts a nested "result" object.
 * handleGeneralResult runs for the post/get overloads and returns the whole parsed body. Both
 * checkers drop the last 32 characters of a successful body before parsing it as JSON. Every
 * outcome, success or failure, reaches the caller's listener through onCGIRequestFinished.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CGIService implements ICGIService {

    /**
     * Underlying transport built once per instance by the registry's request service provider;
     * every request from this object goes through it.
     */
    private IService service = ProviderRegistry.getRequestServiceProvider().createGeneralService();
    public static final String TAG = "CGIService";

    /**
     * Sends a POST with isFlat set to true, so the listener receives only the "result" object of
     * the parsed body.
     */
    @Override
    public void postWithFlatStruct(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
                                   HTTPRequestHeadersDelegate delegate, CGIRequestListener listener) {
        doPost(path, params, connectTimeout, retryTimeout, true, delegate, listener);
    }

    /**
     * Sends a GET with isFlat set to false, so the listener receives the object under key "0"
     * inside "result".
     */
    @Override
    public void getWithUnflatStruct(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
                                    HTTPRequestHeadersDelegate delegate, CGIRequestListener listener) {
        doGet(path, params, connectTimeout, retryTimeout, false, delegate, listener);
    }

    /**
     * Checks run in a fixed order, and the first failure ends the method. A transport exception is
     * passed on as it is. A status other than 200 gives "6000". A null body gives "5000". A body
     * shorter than 32 characters, or one whose remainder is not JSON, gives "5001". On success the
     * listener gets the trimmed text, not the raw response.
     */
    private void handleResult(IGGException exception, Integer responseCode, final String responseString, final boolean isFlat, final CGIRequestListener finishListener) {
        if (exception.isOccurred()) {
            LogUtils.e("CGIPostRequest", "CGIPostRequest failed responseString:" + responseString);
            finishListener.onCGIRequestFinished(exception, null, responseString);
            return;
        }
        if (responseCode != 200) {
            LogUtils.e(TAG, "The response status code is " + responseCode + "but not HttpStatus.SC_OK");
            finishListener.onCGIRequestFinished(IGGException.exception("6000"), null, responseString);
            return;
        }
        if (responseString == null) {
            LogUtils.e(TAG, "Can not read response content");
            finishListener.onCGIRequestFinished(IGGException.exception("5000"), null, responseString);
            return;
        }
        // The length check must come before the substring below, which would throw for a body
        // under 32 characters; a body of exactly 32 characters leaves an empty string, which fails
        // JSON parsing and also yields "5001".
        if (responseString.length() < 32) {
            LogUtils.e(TAG, "The length of response content is invalid. Actual length is: " + responseString.length());
            finishListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
            return;
        }

        // The last 32 characters of the response are not part of the JSON body
        String result = responseString.substring(0, responseString.length() - 32);
        // For example, a 40-character response leaves an 8-character prefix to parse.
        LogUtils.i(TAG, "result:" + result);
        try {
            final JSONObject json = new JSONObject(result);
            // For a body such as {"result":{"0":{...}}}, the flat branch returns the whole inner
            // "result" object and the unflat branch returns the object under "0". If a key is
            // missing, the listener still gets a success exception with a null object.
            if (isFlat) {
                finishListener.onCGIRequestFinished(IGGException.noneException(), getJsonObject("result", json), result);
            } else {
                JSONObject resultJson = getJsonObject("result", json);
                // Guards the second lookup, because getJsonObject returns null when "result" is
                // absent or is not an object.
                if (resultJson != null) {
                    resultJson = getJsonObject("0", resultJson);
                }
                finishListener.onCGIRequestFinished(IGGException.noneException(), resultJson, result);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            finishListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
        }

    }

    /**
     * Returns null instead of throwing when the key is missing or its value is not a JSON object;
     * the failure is only logged, so callers must handle null.
     */
    private JSONObject getJsonObject(String name, JSONObject json) {
        JSONObject jsonObj = null;
        try {

            jsonObj = json.getJSONObject(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return jsonObj;
    }

    /**
     * isFlat and finishListener are captured by the anonymous listener and used only when the
     * response arrives.
     */
    protected void doGet(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
                         final boolean isFlat, HTTPRequestHeadersDelegate delegate, final CGIRequestListener finishListener) {
        service.getRequest(path, params, connectTimeout, retryTimeout, delegate, new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                handleResult(exception, responseCode, responseString, isFlat, finishListener);
            }
        });
    }

    /**
     * Same as doGet but over POST; both share handleResult, so response handling is identical for
     * the two verbs.
     */
    protected void doPost(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout, final boolean isFlat, HTTPRequestHeadersDelegate delegate, final CGIRequestListener finishListener) {
        service.postRequest(path, params, connectTimeout, retryTimeout, delegate, new IService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer
                    responseCode, String responseString) {
                handleResult(exception, responseCode, responseString, isFlat, finishListener);
            }
        });
    }

    /**
     * Same order of checks as handleResult, with two differences: a null body gives "5001" rather
     * than "5000", and on success the listener gets the entire parsed object together with the
     * untrimmed response, including its trailing 32 characters.
     */
    private void handleGeneralResult(IGGException exception, Integer responseCode, final String responseString,
                                     final CGIRequestListener finishListener) {
        if (exception.isOccurred()) {
            finishListener.onCGIRequestFinished(exception, null, responseString);
            return;
        }
        if (responseCode != 200) {
            LogUtils.e(TAG, "The response status code is " + responseCode + "but not HttpStatus.SC_OK");
            finishListener.onCGIRequestFinished(IGGException.exception("6000"), null, responseString);
            return;
        }
        if (responseString == null) {
            LogUtils.e(TAG, "Can not read response content");
            finishListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
            return;
        }
        if (responseString.length() < 32) {
            LogUtils.e(TAG, "The length of response content is invalid. Actual length is: " + responseString.length());
            finishListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
            return;
        }

        // The 32 trailing characters are removed only for parsing; the success callback below
        // still passes the full responseString.
        String result = responseString.substring(0, responseString.length() - 32);
        LogUtils.i(TAG, "CGIGeneralPostRequest result:" + result);
        try {
            final JSONObject json = new JSONObject(result);
            finishListener.onCGIRequestFinished(IGGException.noneException(), json, responseString);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            finishListener.onCGIRequestFinished(IGGException.exception("5001"), null, responseString);
        }
    }

    /**
     * Convenience overloads fill in IService.CONNECTION_TIMEOUT_DELAY and
     * IService.SO_TIMEOUT_DELAY, and pass a null header delegate when none is given.
     */
    @Override
    public void post(String path, HashMap<String, String> params, final CGIRequestListener finishListener) {
        post(path, params, IService.CONNECTION_TIMEOUT_DELAY, IService.SO_TIMEOUT_DELAY, null, finishListener);
    }

    @Override
    public void post(String path, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate,
                     final CGIRequestListener finishListener) {
        post(path, params, IService.CONNECTION_TIMEOUT_DELAY, IService.SO_TIMEOUT_DELAY, delegate, finishListener);
    }

    /**
     * All three post overloads end here and use handleGeneralResult, not the flat/unflat
     * extraction.
     */
    @Override
    public void post(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
                     HTTPRequestHeadersDelegate delegate, final CGIRequestListener finishListener) {
        service.postRequest(path, params, connectTimeout, retryTimeout, delegate, new IService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer
                    responseCode, String responseString) {
                handleGeneralResult(exception, responseCode, responseString, finishListener);
            }
        });
    }

    /**
     * Mirrors the post overloads: default timeouts, and a null header delegate when none is
     * supplied.
     */
    @Override
    public void get(String path, HashMap<String, String> params, final CGIRequestListener finishListener) {
        get(path, params, IService.CONNECTION_TIMEOUT_DELAY, IService.SO_TIMEOUT_DELAY, null, finishListener);
    }

    @Override
    public void get(String path, HashMap<String, String> params,
                    HTTPRequestHeadersDelegate delegate, final CGIRequestListener finishListener) {
        get(path, params, IService.CONNECTION_TIMEOUT_DELAY, IService.SO_TIMEOUT_DELAY, delegate, finishListener);
    }

    /**
     * All three get overloads end here and report the whole parsed body through
     * handleGeneralResult.
     */
    @Override
    public void get(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
                    HTTPRequestHeadersDelegate delegate, final CGIRequestListener finishListener) {
        service.getRequest(path, params, connectTimeout, retryTimeout, delegate, new IService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer
                    responseCode, String responseString) {
                handleGeneralResult(exception, responseCode, responseString, finishListener);
            }
        });
    }
}
