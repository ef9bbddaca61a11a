package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPCallback;

/**
 * Result of an API gateway request.
 */
public interface APIGatewayCallback extends HTTPCallback {
}
