/*
 * Wraps one HttpURLConnection per instance. openConnection creates it for the request's URL and
 * method, the setters and headers configure it, and one of list, create, update or patch connects
 * and writes the body. The getters then read the reply until disconnect drops the connection. Each
 * operation first checks for a missing connection and then logs, does nothing or returns a
 * placeholder instead of throwing. Loading the class also replaces the default SSL socket factory
 * used by every HTTPS connection in the process.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.util.LogUtils;
import com.syvitia.util.network.IGGSSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HTTPConnectionImpl implements HTTPConnection {
    public static final String TAG = "HTTPConnection";

    /**
     * Null before openConnection, after a failed open and after disconnect; isConnected reports
     * only this.
     */
    private HttpURLConnection urlConnection;

    public HTTPConnectionImpl(){
        urlConnection = null;
    }

    static{
        // Runs once per class load. Trust managers come from the default algorithm initialised
        // with the platform's default trust store (null key store). A failure is only logged,
        // which leaves the previous default factory in place.
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();


            IGGSSLSocketFactory sslSocketFactory=new IGGSSLSocketFactory(trustManagers);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public void openConnection(HTTPRequest request) throws IOException {
        LogUtils.d(TAG, "create android native HttpURLConnection");


        URL url = request.getUrl();
        try{
            // Building the connection object sends nothing over the network; the socket opens at
            // connect.
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(request.getMethod());
        }catch (IOException exception){
            // When setRequestMethod rejects the method with a ProtocolException, no half-made
            // connection is left behind.
            urlConnection = null;
            throw exception;
        }
    }

    @Override
    public boolean isConnected() {
        return (urlConnection!=null);
    }

    @Override
    public void headers(Map<String, String> headers) {
        if(headers == null) return;

        Set<String> keys = headers.keySet();
        for (String key : keys) {
            // addRequestProperty appends, so a key already set keeps its earlier value alongside
            // this one.
            urlConnection.addRequestProperty(key, headers.get(key));
        }

        // Charset defaults to UTF-8 only when no supplied header set it.
        if (urlConnection.getRequestProperty("Charset") == null) {
            urlConnection.setRequestProperty("Charset", "UTF-8");
        }
    }

    @Override
    public void setDoInput(boolean doInput) {
        // Like the other setters, this is silently ignored before openConnection.
        if(urlConnection==null) return;
        urlConnection.setDoInput(doInput);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        if(urlConnection==null) return;
        urlConnection.setDoOutput(doOutput);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        if(urlConnection==null) return;
        urlConnection.setUseCaches(useCaches);
    }

    @Override
    public void setConnectTimeout(int timeoutMills) {
        if(urlConnection==null) return;
        urlConnection.setConnectTimeout(timeoutMills);
    }

    @Override
    public void setReadTimeout(int timeoutMills) {
        if(urlConnection==null) return;
        urlConnection.setReadTimeout(timeoutMills);
    }

    @Override
    public void list(HTTPRequest request) throws IOException {
        if(urlConnection==null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }

        urlConnection.connect();

        if(request.enableDoOutput()){
            writeBody(request);
        }

    }

    @Override
    public void create(HTTPRequest request) throws IOException {
        if(urlConnection==null) {
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }

        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        writeBody(request);
    }

    /**
     * Does nothing when the body has no bytes. The output stream is closed in finally even if
     * write fails, and the IOException still propagates.
     */
    private void writeBody(HTTPRequest request) throws IOException {
        byte[] bodyBytes = request.getBody().getBytes();
        if(bodyBytes != null){
            OutputStream os = null;

            try {
                os = urlConnection.getOutputStream();
                os.write(bodyBytes);
                os.flush();

            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
    }

    @Override
    public void update(HTTPRequest request) throws IOException {
        if(urlConnection==null) {
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }

        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        byte[] bodyBytes = request.getBody().getBytes();
        if (bodyBytes != null) {
            OutputStream os = null;
            try {
                os = urlConnection.getOutputStream();
                os.write(bodyBytes);
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
    }

    @Override
    public void patch(HTTPRequest request) throws IOException {
        if(urlConnection==null) {
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }

        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        byte[] bodyBytes = request.getBody().getBytes();
        if (bodyBytes != null) {
            OutputStream os = null;
            try {
                os = urlConnection.getOutputStream();
                os.write(bodyBytes);
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
    }

    @Override
    public void disconnect() {
        if(urlConnection == null) return;
        urlConnection.disconnect();
        urlConnection = null;
    }

    @Override
    public int getResponseCode() throws IOException {
        // -1 signals no connection. It falls outside both 200 to 299 and 400 to 599, so it yields
        // neither a body nor a retry.
        if(urlConnection == null) {
        LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
        return -1;
    }
        return urlConnection.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if(urlConnection == null) {
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return null;
        }
        return urlConnection.getHeaderFields();
    }

    @Override
    public String getContentType() {
        // Returns an empty string rather than null without a connection, so the octet-stream check
        // simply fails.
        if(urlConnection == null) {
        LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
        return "";
    }
        return urlConnection.getContentType();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if(urlConnection == null) {
        LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
        return null;
    }
        return urlConnection.getInputStream();
    }


}
