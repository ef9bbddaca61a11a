/*
 * Default RequestServiceProvider used by ProviderRegistry when no other is set. Each call builds a
 * new instance: IGGService for general requests and CGIService for CGI requests.
 */
package com.syvitia.sdk.utils.provider;

import com.syvitia.sdk.service.request.cgi.CGIService;
import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;

public class DefaultRequestServiceProvider implements RequestServiceProvider {

    @Override
    public IService createGeneralService() {
        return new IGGService();
    }

    @Override
    public ICGIService createCgiService() {
        return new CGIService();
    }
}
