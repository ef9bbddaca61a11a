/*
 * Wraps a response that is read as raw bytes. The caller reads byteStream and then calls
 * closeStream, which releases both the connection and the stream passed to the constructor.
 */
package com.syvitia.sdk.service.network.http.response;

import com.syvitia.sdk.service.network.http.HTTPConnection;

import java.io.IOException;
import java.io.InputStream;

/**
 * 二进制HTTP响应内容
 *
 */
public class HTTPResponseStreamBody extends HTTPResponseBody {

    private static final String TAG = "HTTPResponseStreamBody";
    
    private InputStream stream = null;
    
    private HTTPConnection connection = null;
    
    public HTTPResponseStreamBody(InputStream stream, HTTPConnection connection){
        this.stream = stream;
        this.connection = connection;
    }

    @Override
    public InputStream byteStream() {
        return stream;
    }

    @Override
    public void closeStream() throws IOException {
        super.closeStream();
        // The connection is disconnected before the stream is closed, and each step is skipped
        // when its reference is null.
        if (connection != null) {
            connection.disconnect();
        }
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public String getString() {
        // The content is only available as a stream, so the text form is empty.
        return "";
    }

}
