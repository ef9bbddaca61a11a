/*
 * Text response body whose raw bytes, set through setBodyBytes, become visible to getString only
 * after parseString decodes them as UTF-8 into the stored string.
 */
package com.syvitia.sdk.service.network.http.response;

import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;

/**
 * HTTP响应内容包含字符串形式
 */
public class HTTPResponseStringBody extends HTTPResponseBody {

    public final static String TAG = "HTTPResponseStringBody";
    
    private String body = "";
    
    private byte[] bodyBytes = null;
    
    @Override
    public String getString() {
        return body;
    }

    public void setBodyString(String body){
        this.body = body;
    }
    
    public void setBodyBytes(byte[] bytes) {
        bodyBytes = bytes;
    }
    
    public String parseString(){
        // Null or empty bytes leave the current text unchanged (empty by default); on a decoding
        // failure the error is logged and the old text is returned.
        if (bodyBytes != null && bodyBytes.length != 0) {
            try {
                body = new String(bodyBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return body;
    }
}
