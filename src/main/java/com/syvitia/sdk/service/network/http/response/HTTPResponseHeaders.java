/*
 * Keeps response headers in two forms: the raw map of name to value list, and a flat
 * name-to-string map that get and toString read. The raw map reaches the flat one only when
 * parseHeaderFileds runs, so callers must set the originals and then parse before lookups see
 * them. Parsing merges into the flat map instead of replacing it.
 */
package com.syvitia.sdk.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对http响应的Header进行扁平化处理，以便于快速索引http Header中的内容
 */
public class HTTPResponseHeaders {

    /**原始Header*/
    private Map<String, List<String>> originalHeaders = new HashMap<String, List<String>>();
    
    /**扁平化后的的Header*/
    private Map<String, String> headers = new HashMap<String, String>();
    
    /**
     * @return 返回扁平化处理后的Header
     */
    public Map<String, String> getHeaders(){
        return headers;
    }
    
    /**
     * 此设置不会重设originalHeaders值，只要调用此方法为扁平化处理后的Header设置内容
     * @param headers 扁平化处理后的Header的内容
     */
    public void setHeaders(Map<String, String> headers){
        this.headers = headers;
    }
    
    /**
     * 将该Header添加到已有Headers中
     * @param headers 需要添加的Header
     */
    public void addHeaders(Map<String, String> headers) {
        // A null map is ignored. A flat map set to null through setHeaders is recreated before
        // merging, and putAll lets incoming values overwrite existing ones with the same name.
        if (headers == null) {
            return;
        }
        if (this.headers == null) {
            this.headers = new HashMap<String, String>();
        }
        this.headers.putAll(headers);
    }
    
    /**
     * @return 返回原始Header
     */
    public Map<String, List<String>> getOriginalHeaders(){
        return originalHeaders;
    }
    
    /**
     * 设置原始Header,此操作不会扁平化处理Header，需要扁平化则要调用{@link HTTPResponseHeaders#parseHeaderFileds()}
     * @param originalHeaders 原始的Header内容
     */
    public void setOriginalHeaders(Map<String, List<String>> originalHeaders){
        this.originalHeaders = originalHeaders;
    }
    
    /**
     * 将原始Header扁平化处理后添加到已有Header中
     */
    public void parseHeaderFileds(){
        addHeaders(flattenHeaders(originalHeaders));
    }
    
    private Map<String, String> flattenHeaders(Map<String, List<String>> originalHeaders) {
        if (originalHeaders == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (String key : originalHeaders.keySet()) {
            List<String> values = originalHeaders.get(key);
            StringBuilder sb = new StringBuilder();
            for (String value : values) {
                sb.append(value);
                sb.append(" ");
            }
            // Values are joined with one space and the trailing space is dropped, so ["a", "b"]
            // becomes "a b".
            sb.deleteCharAt(sb.length() - 1);
            // A null name can't be used as a lookup key, so its joined value is stored as the key
            // with an empty value.
            if (key == null) {
                headers.put(sb.toString(), "");
            } else {
                headers.put(key, sb.toString());
            }
        }
        return headers;
    }
    
    /**
     * 通过key从解析后的Header中获取Value内容
     * @param key 需要取的的Header的key
     * @return key所对应的value
     */
    public String get(String key){
        // Lookup is exact-case on the flat map, since it is a plain HashMap; "content-type" does
        // not find "Content-Type".
        return headers.get(key);
    }
    
    @Override
    public String toString() {
        return "" + headers;
    }
}
