/*
 * Factory interface through which ProviderRegistry lets callers swap the HTTP client
 * implementation.
 */
package com.syvitia.sdk.utils.provider;

import com.syvitia.sdk.service.network.http.HTTPClient;

public interface HttpClientProvider {

    HTTPClient createHttpClient();
}
