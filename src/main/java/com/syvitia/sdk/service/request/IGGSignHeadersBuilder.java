/*
 * Adds a second, subclass-computed signature on top of the default gateway headers. build takes
 * the parent's headers, which were already signed with the game id header included, and then drops
 * that header. It then builds a path carrying the decoded query, which also takes in a string
 * body's content, and merges in what buildHeaders returns for that path.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.syvitia.util.LogUtils;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * API请求头部签名生成-基类
 * 
 */
public abstract class IGGSignHeadersBuilder extends APIGatewayDefaultHeadersBuilder {

    private static final String TAG = "IGGSignHeadersBuilder";

    public IGGSignHeadersBuilder() {
        super(IGGSDK.sharedInstance().getGameId(), "YOUR_SECRET_KEY", 
                        "YOUR_API_USERNAME");
    }

    @Override
    public Map<String, String> build(HTTPRequest request, Date current) {
        Map<String, String> headers = super.build(request, current);
        // api签名不要签这个
        headers.remove("IGG-GameID");
        // 签名规则
        String path = getPath(request);
        String query = request.getUrl().getQuery();
        // 兼容post query
        if (request.getBody() instanceof HTTPRequestStringBody) {
            HTTPRequestStringBody stringRequestBody = (HTTPRequestStringBody)request.getBody();
            if (stringRequestBody != null) {
                // With no URL query the body content stands alone; otherwise a non-empty body
                // follows an ampersand, so query a=1 and body b=2 give a=1&b=2.
                if (query == null || "".equals(query)) {
                    query = stringRequestBody.getContent();
                }
                else if (stringRequestBody.getContent() != null && !"".equals(stringRequestBody.getContent())) {
                    query += "&" + stringRequestBody.getContent();
                }
            }
        }

        if (query != null && !"".equals(query)) {
            // URLDecoder turns percent escapes and plus signs back into characters, so for path /x
            // the signed text is /x?a=1&b=2 in decoded form.
            path += "?" + URLDecoder.decode(query);
            LogUtils.d(TAG, "http request query:"+query);
        }
        // 不带头部的签名
        Map<String, String> notincludeheaders = new HashMap<String, String>();
        // Entries from buildHeaders overwrite parent headers of the same name, and the map passed
        // to it is always empty.
        headers.putAll(buildHeaders(path, notincludeheaders));
        return headers;
    }

    /**
     * 获取RequestLine里的path
     */
    public String getPath(HTTPRequest request) {
        return request.getUrl().getPath();
    }

    /**
     * 获取签名值
     * 
     * @param rlPath 签名路径
     * @param notincludeheaders 不参与签名的头键值对
     */
    public abstract Map<String, String> buildHeaders(String rlPath, Map<String, String> notincludeheaders);
}
