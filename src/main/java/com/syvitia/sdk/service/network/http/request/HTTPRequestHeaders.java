/*
 * Wraps a mutable string-to-string header map; getHeaders returns the live map rather than a copy,
 * and the copy constructor puts the other object's entries into a separate map.
 */
package com.syvitia.sdk.service.network.http.request;

import java.util.HashMap;
import java.util.Map;

public class HTTPRequestHeaders {

    private Map<String, String> headers = new HashMap<>();

    public HTTPRequestHeaders(){

    }

    public HTTPRequestHeaders(HTTPRequestHeaders headers){
        this.headers.putAll(headers.getHeaders());
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * An entry whose key already exists overwrites the old value; a null argument is ignored, and
     * a null internal map is recreated first.
     */
    public void addHeaders(Map<String, String> headers){
        if (headers == null) {
            return;
        }
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }

        this.headers.putAll(headers);
    }

    public void addHeader(String key,String value){
        if(this.headers==null){
            this.headers=new HashMap<>();
        }
        this.headers.put(key,value);
    }

    public String get(String key){
        return headers.get(key);
    }

    public String remove(String key){
        return headers.remove(key);
    }

    @Override
    public String toString() {
        return headers + "";
    }



}
