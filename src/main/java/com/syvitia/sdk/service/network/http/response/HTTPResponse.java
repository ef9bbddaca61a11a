/*
 * Holds the outcome of one HTTP exchange: the status code, the body and the parsed headers. These
 * are filled in through the setters and read back by callers, and isSuccess judges the result from
 * the code alone.
 */
package com.syvitia.sdk.service.network.http.response;

/**
 * 包含http响应相关参数
 */
public class HTTPResponse {

    /**响应的http请求Code*/
    private int code;
    
    /**响应的Body*/
    private HTTPResponseBody body;
    
    /**将http响应Header解析成Map，以便于快速索引header中的数据*/
    private HTTPResponseHeaders headers = new HTTPResponseHeaders();

    /**
     * @return http响应的code
     */
    public int getCode() {
        return code;
    }

    /**
     * @param code http响应的code值
     */
    public void setCode(int code) {
        this.code = code;
    }
    
    /**
     * @return 获取Body实例
     */
    public HTTPResponseBody getBody() {
        return body;
    }
    
    /**
     * @param body 响应的内容{@link HTTPResponseBody}
     */
    public void setBody(HTTPResponseBody body) {
        this.body = body;
    }
    
    /**
     * @return 获取Headers实例
     */
    public HTTPResponseHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HTTPResponseHeaders headers) {
        this.headers = headers;
    }
    
    /**
     * @return 判断本次请求是否成功
     */
    public boolean isSuccess() {
        // Any 2xx code counts, and so does 304, so a not-modified reply is treated as success; for
        // example 204 and 304 give true, while 301 and 404 give false.
        return (code >= 200 && code < 300) || code == 304;
    }

}
