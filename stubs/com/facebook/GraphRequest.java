/*
 * Stand-in for the Facebook SDK's Graph request (the Facebook Graph service is not rebuilt): a GET
 * of {server}{path}?access_token=...&{parameters}, server being the syvitia.server.url setting or
 * https://graph.facebook.example. A reply without an "error" object is the result; the callback
 * runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String path, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, while the real executeAsync returns the GraphRequestAsyncTask that runs the
     * request.
     */
    public void executeAsync() {
        FacebookSdk.checkInitialized();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response.getJSONObject(), response);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private GraphResponse execute() {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(System.getProperty("syvitia.server.url", "https://graph.facebook.example"))
                    .append(path).append("?access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            for (String key : parameters.keySet()) {
                url.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return new GraphResponse(connection, null, new FacebookRequestError(error.optString("message")));
            }
            return new GraphResponse(connection, json, null);
        } catch (IOException | JSONException e) {
            // A network or parse failure becomes an error holding only the exception's text; the
            // real FacebookRequestError also keeps the exception itself.
            return new GraphResponse(connection, null, new FacebookRequestError(String.valueOf(e)));
        }
    }
}
