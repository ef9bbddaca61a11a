/*
 * Same three values as CGIRequestListener, delivered once for a request however many tries it
 * took.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

/**
 * Outcome of a CGI request after its retries.
 */
public interface ResponseCallback {

    void onResponse(IGGException exception, JSONObject resultObject, String responseString);
}
