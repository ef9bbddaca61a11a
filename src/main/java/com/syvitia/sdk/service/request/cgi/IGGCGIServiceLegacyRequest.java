/*
 * Adapts legacy service calls to the CGI retry service. legacyPost and legacyGet first resolve the
 * given path into a CGI URL with IGGURLHelper.getCGIURL. They then start one of three retry chains
 * chosen by the request type. Each chain's final callback passes only the exception and the
 * response text to the caller's finish listener; the parsed JSON object is discarded. Whether
 * retries happen at all is fixed at construction from the SDK's UMS transport-security setting.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGCGIServiceLegacyRequest implements IGGServiceCall.IGGServiceLegacyRequest {
    /**
     * Each legacy request object has its own retry service, so the retry setting below applies
     * only to requests made through this instance.
     */
    private IGGCGIRequestRetryService retryService = new IGGCGIRequestRetryService();

    /**
     * Retrying is turned on only when the shared SDK instance reports UMS transport security as
     * enabled; otherwise a failed first attempt is reported straight away.
     */
    public IGGCGIServiceLegacyRequest() {
        retryService.setUseRetry(IGGSDK.sharedInstance().isUMSTransportSecurityEnabled());
    }

    /**
     * Builds the full URL once, then chooses the chain by type. A type that matches none of the
     * three cases starts no request and never calls the listener.
     */
    @Override
    public void legacyPost(String path, HashMap<String, String> params, HashMap<String, String> headers, IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        switch (type) {
            case UNFLAT_STRUCT:
                postUnflat(IGGURLHelper.getCGIURL(path), params, headers, finishListener);
                break;
            case FLAT_STRUCT:
                postFlat(IGGURLHelper.getCGIURL(path), params, headers, finishListener);
                break;
            case GENERAL:
                postGeneral(IGGURLHelper.getCGIURL(path), params, headers, finishListener);
                break;
        }
    }

    /**
     * The resultObject extracted by the CGI layer is dropped here; the legacy listener gets only
     * the exception and the response string.
     */
    private void postUnflat(String path, HashMap<String, String> params, HashMap<String, String> headers, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.postCGIRequestForUnflatStruct(path, params, headers, new ResponseCallback() {
            @Override
            public void onResponse(IGGException exception, JSONObject resultObject, String responseString) {
                // The listener is optional. If it is null, the request still runs, and its result
                // is simply discarded.
                if (finishListener != null) {
                    finishListener.onFinished(exception, responseString);
                }
            }
        });
    }

    /**
     * Flat POST chain; as with the other adapters, only the exception and response text are passed
     * on.
     */
    private void postFlat(String path, HashMap<String, String> params, HashMap<String, String> headers, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.postCGIRequestForFlatStruct(path, params, headers, new ResponseCallback() {
            @Override
            public void onResponse(IGGException exception, JSONObject resultObject, String responseString) {
                if (finishListener != null) {
                    finishListener.onFinished(exception, responseString);
                }
            }
        });
    }

    /**
     * General POST chain. The listener receives the response string, which may include trailing
     * characters, depending on how the underlying service reports it.
     */
    private void postGeneral(String path, HashMap<String, String> params, HashMap<String, String> headers, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.postCGIGeneralRequest(path, params, headers, new ResponseCallback() {
            @Override
            public void onResponse(IGGException exception, JSONObject resultObject, String responseString) {
                if (finishListener != null) {
                    finishListener.onFinished(exception, responseString);
                }
            }
        });
    }

    /**
     * GET counterpart of legacyPost, with the same URL building, type dispatch, and silent
     * handling of unmatched types.
     */
    @Override
    public void legacyGet(String path, HashMap<String, String> params, HashMap<String, String> headers, IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        switch (type) {
            case UNFLAT_STRUCT:
                getUnflat(IGGURLHelper.getCGIURL(path), params, headers, finishListener);
                break;
            case FLAT_STRUCT:
                getFlat(IGGURLHelper.getCGIURL(path), params, headers, finishListener);
                break;
            case GENERAL:
                getGeneral(IGGURLHelper.getCGIURL(path), params, headers, finishListener);
                break;
        }
    }

    /**
     * Unflat GET chain; the parsed object is discarded and a null listener is tolerated.
     */
    private void getUnflat(String path, HashMap<String, String> params, HashMap<String, String> headers, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.getCGIRequestForUnflatStruct(path, params, headers, new ResponseCallback() {
            @Override
            public void onResponse(IGGException exception, JSONObject resultObject, String responseString) {
                if (finishListener != null) {
                    finishListener.onFinished(exception, responseString);
                }
            }
        });
    }

    /**
     * Flat GET chain, reported to the listener as the exception plus the response string.
     */
    private void getFlat(String path, HashMap<String, String> params, HashMap<String, String> headers, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.getCGIRequestForFlatStruct(path, params, headers, new ResponseCallback() {
            @Override
            public void onResponse(IGGException exception, JSONObject resultObject, String responseString) {
                if (finishListener != null) {
                    finishListener.onFinished(exception, responseString);
                }
            }
        });
    }

    /**
     * General GET chain; only the exception and response text reach the finish listener.
     */
    private void getGeneral(String path, HashMap<String, String> params, HashMap<String, String> headers, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.getCGIGeneralRequest(path, params, headers, new ResponseCallback() {
            @Override
            public void onResponse(IGGException exception, JSONObject resultObject, String responseString) {
                if (finishListener != null) {
                    finishListener.onFinished(exception, responseString);
                }
            }
        });
    }
}
