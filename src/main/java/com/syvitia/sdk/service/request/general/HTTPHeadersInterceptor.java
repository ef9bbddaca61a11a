/*
 * Request interceptor that adds a generated User-Agent header to requests whose URL contains one
 * of a fixed list of domains. It also adds a "Charset: UTF-8" header to every request. Responses
 * and exceptions pass through untouched.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HTTPHeadersInterceptor implements HTTPInterceptor {

	private static final String TAG = "HTTPHeadersInterceptor";
	
	/**
	 * Matched by substring anywhere in the full URL string, so a listed domain appearing only in
	 * the path or query also triggers the header.
	 */
	private static final List<String> userAgentDomains = new ArrayList<String>();
	
	static {
		userAgentDomains.add("gamevendor.example");
		userAgentDomains.add("vendornet.example");
		userAgentDomains.add("vendorhub.example");
		userAgentDomains.add("partnergames.example");
		userAgentDomains.add("partnerportal.example");
	}
	
	@Override
	public void interceptRequest(HTTPRequest request) {
		//Auto add User-Agent
		String userAgent = resolveUserAgent(request.getUrl().toString());
		if (!"".equals(userAgent)) {
			request.getHeaders().addHeader("User-Agent", userAgent);
		}
		request.getHeaders().addHeader("Charset", "UTF-8");
	}

	@Override
	public void interceptResponse(HTTPRequest request, HTTPResponse response) {

	}

	@Override
	public void interceptException(HTTPRequest request, HTTPException e) {

	}

	/**
	 * The first matching domain ends the loop, and each match creates a new generator. With no
	 * match the result stays "", which interceptRequest treats as "add no User-Agent".
	 */
	private String resolveUserAgent(String url) {
		String ua = "";
		
		for (String domain : userAgentDomains) {
			if (url.contains(domain)) {
				LogUtils.i(TAG, url + " contains " + domain);
				ua = new IGGUserAgentGenerator().generate();
				break;
			}
		}
		
		return ua;
	}

}
