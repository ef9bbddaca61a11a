/*
 * The methods follow one exchange: open the connection for a request; set headers, input, output
 * and cache flags and timeouts; send with the verb method that matches the request; then read the
 * status, header fields, content type and body stream, and disconnect.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The connection a client sends one request through; list/create/update/patch send it as
 * GET/POST/PUT/PATCH.
 */
public interface HTTPConnection {

    void openConnection(HTTPRequest request) throws IOException;

    boolean isConnected();

    void headers(Map<String, String> headers);

    void setDoInput(boolean doInput);

    void setDoOutput(boolean doOutput);

    void setUseCaches(boolean useCaches);

    void setConnectTimeout(int timeoutMills);

    void setReadTimeout(int timeoutMills);

    void list(HTTPRequest request) throws IOException;

    void create(HTTPRequest request) throws IOException;

    void update(HTTPRequest request) throws IOException;

    void patch(HTTPRequest request) throws IOException;

    void disconnect();

    /**
     * getResponseCode and getInputStream throw IOException, so reading the answer can still fail
     * after the send succeeded.
     */
    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    String getContentType();

    InputStream getInputStream() throws IOException;
}
