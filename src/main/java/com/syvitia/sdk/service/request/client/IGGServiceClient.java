/*
 * Base for service clients that send GET and POST calls through an API gateway built for the
 * subclass's base URL, and that sort JSON replies into success, business-error or failure
 * callbacks. The constructor gives the gateway a signing-header builder. That builder takes the
 * path by stripping the base URL and query string, and it delegates header creation to
 * commonHeadsBuilder. By default commonHeadsBuilder is made from the game id, the app id and the
 * subclass's sign key. Timeouts come from overridable getters and are stored once in an
 * HTTPRequestConfig shared by every call.
 */
package com.syvitia.sdk.service.request.client;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGSignHeadersBuilder;
import com.syvitia.sdk.service.request.api.APIGateway;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.sdk.service.request.api.APIGatewayImpl;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCallDefaultCommonHeadsBuilder;
import com.syvitia.util.LogUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有服务基类 <br>
 *     子类继承后实现
 *     <pre>
 *         {@link #getSignKey()}
 *         {@link #getBaseUrl()}
 *     </pre>
 * 即可使用
 * */
public abstract class IGGServiceClient {

    public static final String TAG = "IGGServiceClient";

    private static final int CONNECTION_TIMEOUT_DEFAULT = 15000;
    private static final int SO_TIMEOUT_DEFAULT = 15000;

    public interface ResponseListener {
        void onSuccess(JSONObject jsonObject);

        void onBusinessError(int code, JSONObject object);

        void onFail(int code);
    }

    private APIGateway apiGateway;
    private HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();
    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;

    /**获取签名KEY*/
    protected abstract String getSignKey();

    /**获取baseurl*/
    protected abstract String getBaseUrl();

    /**
     * getBaseUrl(), getSignKey(), getConnectTimeout() and getReadTimeout() run here, before any
     * subclass constructor body, so overrides must not rely on subclass fields set there.
     */
    public IGGServiceClient(String gameId, String appId) {
        this.apiGateway = APIGatewayImpl.create(getBaseUrl(), new IGGSignHeadersBuilder() {
            @Override
            public Map<String, String> buildHeaders(String urlStr, Map<String, String> postData) {
                // The URL is percent-decoded before signing, so headers are built from "/a b"
                // rather than "/a%20b", and a '+' becomes a space.
                String url = URLDecoder.decode(urlStr);
                // The field is read at call time, so this picks up the builder assigned below and
                // any later setCommonHeadsBuilder replacement.
                return commonHeadsBuilder.build(url, postData);
            }

            @Override
            public String getPath(HTTPRequest request) {
                String url = request.getUrl().toString();

                if (url.contains("?")) {
                    return url.substring(0, url.indexOf("?")).replace(getBaseUrl(), "");
                } else {
                    return url.replace(getBaseUrl(), "");
                }
            }
        });

        // Must be set before the first get or post, since the signer above dereferences it.
        this.commonHeadsBuilder = createCommonHeadsBuilder(gameId, appId);

        httpRequestConfig.setConnectTimeOut(getConnectTimeout());
        httpRequestConfig.setReadTimeOut(getReadTimeout());
    }

    protected  int getReadTimeout(){
        return SO_TIMEOUT_DEFAULT;
    }

    protected  int getConnectTimeout(){
        return CONNECTION_TIMEOUT_DEFAULT;
    }

    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder commonHeadsBuilder) {
        this.commonHeadsBuilder = commonHeadsBuilder;
    }

    private IGGServiceCallCommonHeadsBuilder createCommonHeadsBuilder(String gameId, String appId) {
        return new IGGServiceCallDefaultCommonHeadsBuilder(gameId, appId, getSignKey());
    }

    /**
     * The mapping runs as follows: a successful HTTP response whose JSON has error.code 0 goes to
     * onSuccess, and any other code goes to onBusinessError. An unparsable body or a missing
     * error.code gives onFail(5001), and an unsuccessful HTTP response passes its own status code
     * to onFail. A connection error gives onFail(-1).
     */
    private APIGatewayCallback createCallback(final ResponseListener listener) {
        return new APIGatewayCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                if (response.isSuccess()) {
                    JSONObject jsonObject;
                    int code;
                    try {
                        jsonObject = new JSONObject(response.getBody().getString());

                        // A body such as {"error":{"code":0}} yields code 0, while a body without
                        // the "error" object throws here and ends in onFail(5001).
                        code = jsonObject.getJSONObject("error").getInt("code");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        listener.onFail(5001);
                        return;
                    }
                    // The listener is called outside the try, so an exception it throws is not
                    // reported as a failure after the success.
                    if (code == 0) {
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onBusinessError(code, jsonObject);
                    }
                } else {
                    listener.onFail(response.getCode());
                }
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                listener.onFail(-1);
            }
        };
    }

    /**
     * get and post differ only in the gateway method and in which argument carries the parameters;
     * both share httpRequestConfig and build a fresh callback for each call.
     */
    protected void get(String path, HashMap<String, String> parameters, HTTPRequestHeadersDelegate headers,
                       ResponseListener listener) {
        this.apiGateway.get(path, parameters, null, headers, httpRequestConfig, createCallback(listener));
    }

    protected void post(String path, HashMap<String, String> parameters, HTTPRequestHeadersDelegate headers,
                        ResponseListener listener) {
        this.apiGateway.post(path, null, parameters, headers, httpRequestConfig, createCallback(listener));
    }

}
