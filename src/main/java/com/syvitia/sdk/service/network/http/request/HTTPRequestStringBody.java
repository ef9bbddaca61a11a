/*
 * Keeps one string and turns it into UTF-8 bytes each time getBytes or length is called.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.IGGURLEncoder;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A text body: a form ("k1=v1&k2=v2", values URL-encoded) built from a map, or a given string.
 */
public class HTTPRequestStringBody extends HTTPRequestBody {

    private final String content;

    public HTTPRequestStringBody(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            // Pairs follow the map's iteration order, so a HashMap gives no fixed order; a null
            // map gives an empty body.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Only the value is encoded: for {"a":"1","b":"x y"} the content is "a=1&b="
                // followed by the encoded "x y", and the key b is written as given.
                form.append(entry.getKey()).append('=').append(IGGURLEncoder.encode(entry.getValue()));
            }
        }
        content = form.toString();
    }

    public HTTPRequestStringBody(String content) {
        this.content = content == null ? "" : content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] getBytes() {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public long length() {
        // Counts UTF-8 bytes, not chars, so "é" has length 2.
        return getBytes().length;
    }
}
