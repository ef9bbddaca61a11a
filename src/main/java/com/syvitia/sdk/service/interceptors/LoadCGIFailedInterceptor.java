/*
 * Reports failed responses from CGI endpoints to the internal event collector and ignores requests
 * and transport exceptions. A response whose URL contains "cgi.igg", and whose status the
 * collector does not count as success, is logged. It is then reported under "cgi.load_failed" with
 * its status code and body text.
 */
package com.syvitia.sdk.service.interceptors;

import com.syvitia.sdk.eventcollection.internal.InternalEventCollector;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

public class LoadCGIFailedInterceptor implements HTTPInterceptor {
    private static final String TAG = "LoadCGIFailed";
    @Override
    public void interceptRequest(HTTPRequest request) {
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        // Any failure here, such as a null URL, is swallowed so reporting cannot disturb
        // response handling.
        try{
            String url = request.getUrl().toString();
            //发现CGI请求地址
            if (url.lastIndexOf("cgi.igg") != -1) {
                int code = response.getCode();
                boolean isOk = InternalEventCollector.INSTANCE.isSuccessCode(code);
                if(!isOk){
                    LogUtils.e(TAG,"Found CGI request response error:" + url);
                    // The status is sent as a decimal string, e.g. 502 becomes "502", and a null
                    // body is sent as "".
                    InternalEventCollector.ErrorDetailInfo errorDetailInfo = new InternalEventCollector.ErrorDetailInfo(response.getCode() + "",response.getBody() == null ? "" : response.getBody().getString());
                    InternalEventCollector.INSTANCE.report("cgi.load_failed", errorDetailInfo);
                }
            }
        }catch (Exception e){}
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {

    }
}
