/*
 * Describes one outgoing HTTP call: its URL, method, headers, body, an optional headers delegate
 * and a connection config. Requests are made through the nested Builder, and newBuilder() turns an
 * existing request back into a builder so a modified copy can be derived. That copy gets its own
 * headers map and config object, while the body and headers delegate stay shared with the source.
 */
package com.syvitia.sdk.service.network.http.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HTTPRequest {

    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String POST = "POST";
    public static final String PATCH = "PATCH";
    private URL url;
    private String method;
    /**
     * Set only by Builder.build, and enableDoOutput honours it for GET alone.
     */
    private boolean doOutput;
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private HTTPRequestBody body;
    private HTTPRequestHeadersDelegate headersDelegate;
    /**
     * Starts as a fresh config, and setHttpRequestConfig ignores null, so this field is never
     * null.
     */
    private HTTPRequestConfig httpRequestConfig=new HTTPRequestConfig();

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * For GET the stored flag decides; any other method, null included, yields true, so a POST
     * with doOutput false still returns true.
     */
    public boolean enableDoOutput() {
        if (TextUtils.equals(method, GET)) {
            return doOutput;
        }
        return true;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public void setBody(HTTPRequestBody body) {
        this.body = body;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public void setHeadersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
        this.headersDelegate = headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    public void setHttpRequestConfig(@NonNull HTTPRequestConfig httpRequestConfig) {
        if(httpRequestConfig==null){
            return;
        }
        this.httpRequestConfig = httpRequestConfig;
    }

    public Builder newBuilder(){
        return new Builder(this);
    }

    public static class Builder{
        private String url;
        private String method;
        private boolean doOutput;
        private Map<String, String> headers;
        private HTTPRequestBody body;
        private HTTPRequestHeadersDelegate headersDelegate;
        private HTTPRequestConfig requestConfig;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder url(String rawUrl, Map<String, String> params){
            this.url=appendQueryParams(rawUrl,params);
            return this;
        }


        /**
         * Only values go through IGGURLEncoder, keys are appended as given, and pairs follow the
         * map's iteration order; a null or empty map returns rawUrl unchanged.
         */
        private String appendQueryParams(String rawUrl, Map<String, String> params) {
            if(params==null){
                return rawUrl;
            }
            String url=rawUrl;
            Set<String> keySet = params.keySet();
            StringBuilder queryString = new StringBuilder("");
            for (String key : keySet) {
                queryString.append(key);
                queryString.append("=");
                queryString.append(IGGURLEncoder.encode(params.get(key)));
                queryString.append("&");
            }
            if(queryString.length()>0){
                queryString.deleteCharAt(queryString.length()-1);
                if(rawUrl.contains("?")){
                    url+="&"+queryString;
                }else {
                    url+="?"+queryString;
                }
            }
            return url;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Passing null throws NullPointerException when it is unboxed into the primitive field.
         */
        public Builder setEnableDoOutput(Boolean doOutput) {
            this.doOutput = doOutput;
            return this;
        }

        public Builder body(HTTPRequestBody body){
            this.body=body;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
            this.headersDelegate = headersDelegate;
            return this;
        }

        public Builder requestConfig(HTTPRequestConfig requestConfig){
            this.requestConfig=requestConfig;
            return this;
        }

        /**
         * Headers are copied into a new map and the config is duplicated, so edits made through
         * this builder do not reach the source request; body and headersDelegate remain the same
         * objects.
         */
        public Builder(HTTPRequest request) {
            if (request.getUrl() != null) {
                this.url = request.getUrl().toString();
            }
            this.method = request.getMethod();
            this.doOutput = request.doOutput;
            this.headers =new HTTPRequestHeaders(request.headers).getHeaders();
            this.headersDelegate = request.headersDelegate;
            if(request.httpRequestConfig!=null){
                this.requestConfig =request.httpRequestConfig.newBuilder().build();
            }
            if(request.body!=null){
                this.body=request.body;
            }
        }

        /**
         * Each call creates a new request; a URL that fails to parse is only logged, and the
         * request's URL stays null.
         */
        public HTTPRequest build(){
            HTTPRequest request = new HTTPRequest();
            try {
                request.url = new URL(url);
            } catch (MalformedURLException e) {
                LogUtils.e("","",e);
            }
            request.method = method;
            request.doOutput = doOutput;
            // Merges into the new request's empty default headers; a null map adds nothing.
            request.headers.addHeaders(headers);
            request.headersDelegate = headersDelegate;
            // A builder with no config keeps the request's default config.
            request.setHttpRequestConfig(requestConfig);
            request.body=body;
            return request;
        }
    }



}
