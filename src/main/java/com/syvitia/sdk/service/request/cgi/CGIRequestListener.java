/*
 * One callback per CGI request, carrying its error, the parsed JSON result and the raw response
 * text.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

/**
 * Outcome of one CGI request.
 */
public interface CGIRequestListener {

    void onCGIRequestFinished(IGGException exception, JSONObject resultObject, String responseString);
}
