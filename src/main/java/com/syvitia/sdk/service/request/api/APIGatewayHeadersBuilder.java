/*
 * Set on an APIGateway through setHeadersBuilder; date is the send time the headers are built for.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.util.Date;
import java.util.Map;

/**
 * Builds the signing headers of a request sent at the given time.
 */
public interface APIGatewayHeadersBuilder {

    Map<String, String> build(HTTPRequest request, Date date);
}
