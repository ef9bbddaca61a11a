/*
 * Factory interface for the two request services, general and CGI, that ProviderRegistry hands
 * out.
 */
package com.syvitia.sdk.utils.provider;

import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.IService;

public interface RequestServiceProvider {

    IService createGeneralService();
    ICGIService createCgiService();
}
