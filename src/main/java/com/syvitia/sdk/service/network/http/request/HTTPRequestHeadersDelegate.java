/*
 * Passed to APIGateway and ICGIService calls alongside their fixed headers map.
 */
package com.syvitia.sdk.service.network.http.request;

import java.util.Map;

/**
 * Supplies extra headers for a request each time it is sent.
 */
public interface HTTPRequestHeadersDelegate {

    Map<String, String> getHeaders();
}
