/*
 * request builds a GET to the UMS path /client/sso_token with the access key as the access_token
 * query parameter. It sends the request through a new IGGServiceCall signed with IGGSDK's game id
 * and secret key, and wraps the caller's listener in one that checks the body before passing the
 * outcome on. The wrapper only looks at replies the transport already reports as successful, so
 * transport errors reach the caller unchanged.
 */
package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.ServiceUrlBuilder;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests an SSO token for the web pages with the session's access key (UMS call
 * {@code GET /client/sso_token}). A reply whose {@code error.code} is not 0 is reported as an
 * error carrying that code; the reply text is handed on as it came.
 */
public class IGGSSOTokenService {

    private static final String TAG = "IGGSSOTokenService";

    public void request(String accessKey, final IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("access_token", accessKey);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/sso_token"))
                .heads(null)
                .parameters(queryParams)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        // A transport failure keeps its own exception; only a transport success is
                        // checked for a code set by the server.
                        if (!error.isOccurred()) {
                            try {
                                // A body with no error object, or with no numeric code, throws
                                // JSONException here, so the transport's success stands.
                                int errorCode = new JSONObject(response).getJSONObject("error").getInt("code");
                                if (errorCode != 0) {
                                    // The code becomes the exception's text; for example, a body
                                    // {"error":{"code":12}} gives the exception "12", while code 0
                                    // leaves the success as it is.
                                    error = IGGException.exception("" + errorCode);
                                }
                            } catch (JSONException e) {
                                // The caller reports the unreadable reply itself
                                LogUtils.e(TAG, "", e);
                            }
                        }
                        // Each finished request reaches the caller's listener once, with the raw
                        // response even when it could not be read.
                        listener.onFinished(error, response);
                    }
                }).build();

        // A new call object is built for every request, and the request goes out through the
        // legacy CGI request type.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey())
                .call(request, new IGGCGIServiceLegacyRequest());
    }
}
