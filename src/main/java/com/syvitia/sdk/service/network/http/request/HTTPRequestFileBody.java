/*
 * Request body that sends the whole content of a file, read fully into memory whenever the bytes
 * are requested. length() reuses the size recorded by the last successful getBytes() call and
 * triggers a read when no size is recorded.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HTTPRequestFileBody extends HTTPRequestBody {

    /**
     * Zero means no size has been recorded yet, so an empty file is read again on every length()
     * call.
     */
    private int length;
    private File file;
    private static final String TAG="HTTPRequestFileBody";
    /**
     * Copies only the file; the length is recomputed on demand and the content type stays at the
     * base default.
     */
    public HTTPRequestFileBody(HTTPRequestFileBody body){
        this.file=body.file;
    }

    public HTTPRequestFileBody(File file){
        super();
        this.length=0;
        this.file=file;
    }


    @Override
    public byte[] getBytes() {
        InputStream inStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // Reads in 1024-byte chunks until read returns -1, so the result holds the entire
            // file.
            inStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            outputStream = new ByteArrayOutputStream();
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            byte[] bytes = outputStream.toByteArray();
            length=bytes.length;

            return bytes;
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG,"",e);
        } catch (IOException e) {
            LogUtils.e(TAG,"",e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.e(TAG,"",e);
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    LogUtils.e(TAG,"",e);
                }
            }
        }
        // On any read failure the request fails rather than going out without the file.
        length=0;
        throw new IllegalStateException("file body unreadable: " + file);
    }

    @Override
    public long length() {
        if(length==0){
            getBytes();
        }
        return length;
    }


}
