/*
 * Builds a multipart payload: each part is written as a boundary line, its header lines, a blank
 * line, its body and a CRLF, and a closing boundary ends the output. Parts and the boundary bytes
 * are collected through the nested Build class.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HTTPRequestMultipartBody extends HTTPRequestBody {

    private static class Part{
        HTTPRequestBody body;
        List<String> headers=new ArrayList<>();
    }

    private static final String CRLF="\r\n";
    private static final String BOUNDARY_PREFIX="--";
    private static final byte[] COLON_SPACE=new byte[]{':',' '};
    private static final String TAG="HTTPRequestMultipartBody";


    private List<Part> parts=new ArrayList<>();

    /**
     * 分隔符
     */
    private byte[] boundary;


    public HTTPRequestMultipartBody(byte[] boundary){
        super();
        this.boundary=boundary;
    }

    @Override
    public byte[] getBytes() {
        int totalSize=0;
        for (Part part : parts) {
            int length= (int) (totalSize+part.body.length());
            for (String header : part.headers) {
                length=length+header.getBytes().length+ CRLF.getBytes().length;
            }
            totalSize = length +CRLF.getBytes().length;
        }

        // Adds, for each part, the opening boundary line ("--", boundary, CRLF) and the CRLF after
        // the body, then once the closing "--", boundary, "--" and CRLF.
        totalSize=totalSize+parts.size()*(BOUNDARY_PREFIX.getBytes().length+boundary.length+CRLF.getBytes().length)+parts.size()*CRLF.getBytes().length+(BOUNDARY_PREFIX.getBytes().length+boundary.length+BOUNDARY_PREFIX.getBytes().length+CRLF.getBytes().length);

        LogUtils.d(TAG,"total length:"+totalSize);
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        for (Part part : parts) {
            buffer.put(BOUNDARY_PREFIX.getBytes());
            buffer.put(boundary);
            buffer.put(CRLF.getBytes());
            for (String header : part.headers) {
                buffer.put(header.getBytes());
                buffer.put(CRLF.getBytes());
            }
            buffer.put(CRLF.getBytes());
            buffer.put(part.body.getBytes());
            buffer.put(CRLF.getBytes());
        }
        buffer.put(BOUNDARY_PREFIX.getBytes());
        buffer.put(boundary);
        buffer.put(BOUNDARY_PREFIX.getBytes());
        buffer.put(CRLF.getBytes());
        return buffer.array();
    }


    @Override
    public long length() {
        return 0;
    }


    public static class Build{

        private List<Part> parts=new ArrayList<>();

        byte[] boundary;

        public Build(){

        }

        public Build appendBody(HTTPRequestBody body,List<String> headers){
            Part part = new Part();
            part.body=body;
            if(headers!=null){
                part.headers.addAll(headers);
            }
            parts.add(part);
            return this;
        }

        public Build boundary(byte[] boundary){
            this.boundary=boundary;
            return this;
        }

        public HTTPRequestMultipartBody build(){
            HTTPRequestMultipartBody body = new HTTPRequestMultipartBody(boundary);
            body.parts.addAll(parts);
            return body;
        }


    }
}
