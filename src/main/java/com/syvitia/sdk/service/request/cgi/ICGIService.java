/*
 * Each HTTP verb comes in three forms of growing detail: path and params, then with an
 * HTTPRequestHeadersDelegate, then with connectTimeout and retryTimeout too; all of them report
 * through a CGIRequestListener.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/**
 * CGI requests: replies carry a 32-character trailer after their JSON.
 */
public interface ICGIService {

    /**
     * The short forms leave the timeouts and the headers delegate to the implementation.
     */
    void post(String path, HashMap<String, String> params, CGIRequestListener listener);

    void post(String path, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, CGIRequestListener listener);

    void post(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
              HTTPRequestHeadersDelegate delegate, CGIRequestListener listener);

    void get(String path, HashMap<String, String> params, CGIRequestListener listener);

    void get(String path, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, CGIRequestListener listener);

    void get(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
             HTTPRequestHeadersDelegate delegate, CGIRequestListener listener);

    /**
     * postWithFlatStruct and getWithUnflatStruct take the full argument list only, with no shorter
     * forms.
     */
    void postWithFlatStruct(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
                            HTTPRequestHeadersDelegate delegate, CGIRequestListener listener);

    void getWithUnflatStruct(String path, HashMap<String, String> params, int connectTimeout, int retryTimeout,
                             HTTPRequestHeadersDelegate delegate, CGIRequestListener listener);
}
