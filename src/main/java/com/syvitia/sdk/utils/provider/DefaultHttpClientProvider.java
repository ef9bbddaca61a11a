/*
 * Default HttpClientProvider: each createHttpClient call returns a new HTTPClientImpl.
 * ProviderRegistry falls back to it when none is set.
 */
package com.syvitia.sdk.utils.provider;

import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;

public class DefaultHttpClientProvider implements HttpClientProvider {

    @Override
    public HTTPClient createHttpClient() {
        return new HTTPClientImpl();
    }

}
