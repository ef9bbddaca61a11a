/*
 * Base type for a response body, where subclasses must supply the text form. They may also
 * override the stream accessor and closeStream; the defaults here return null and do nothing, so a
 * text-only body needs no cleanup.
 */
package com.syvitia.sdk.service.network.http.response;

import java.io.IOException;
import java.io.InputStream;

/**
 * 包含http响应的内容
 */
public abstract class HTTPResponseBody {

    private String contentType;
    
    /**
     * @return 返回http响应的Content-Type类型
     */
    public String getContentType() {
        return contentType;
    }
    
    /**
     * 设置http响应的内容类型
     * @param contentType http响应的内容类型 
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    
    /**
     * 如果Http的响应内容是二进制文件，则需要用此方法获取Stream对象
     */
    public InputStream byteStream(){
        return null;
    }
    
    /**
     * 关闭Stream
     * @throws IOException
     */
    public void closeStream() throws IOException{
        
    }
    
    /**
     * @return 返回响应内容的字符串形式
     */
    public abstract String getString();
}
