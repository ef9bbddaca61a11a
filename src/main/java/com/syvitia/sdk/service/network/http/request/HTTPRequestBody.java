/*
 * Base type for request payloads: subclasses supply the raw bytes and their length, and the
 * content type defaults to form-urlencoded.
 */
package com.syvitia.sdk.service.network.http.request;

public abstract class HTTPRequestBody {
    protected String contentType = "application/x-www-form-urlencoded";

    /**
     * Copies only the content type from the other body.
     */
    public HTTPRequestBody(HTTPRequestBody body){
        this.contentType=body.contentType;
    }

    public HTTPRequestBody(){

    }

    /**
     * @return 请求内容类型
     */
    public String getContentType(){
        return contentType;
    }

    public void setContentType(String contentType){
        this.contentType=contentType;
    }

    /**
     * @return 请求参数
     */
    public abstract byte[] getBytes();



    /**
     * @return 请求参数长度
     */
    public abstract long length();
}
