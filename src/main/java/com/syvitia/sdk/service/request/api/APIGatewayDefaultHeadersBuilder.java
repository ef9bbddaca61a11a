/*
 * Produces the default signed headers for a gateway request. build adds a GMT Date header, a
 * SHA-256 Digest of any non-empty body, and device, install and game identifiers. It then computes
 * an HMAC-SHA1 Authorization value over those headers plus the request line. Game id, key and
 * username come from the constructor, while the install id is fetched once from the provider
 * registry at construction and reused for every request.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.util.Base64;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 默认的http头部处理
 * 
 */
public class APIGatewayDefaultHeadersBuilder implements APIGatewayHeadersBuilder {
    
    private static final String TAG = "APIGatewayDefaultHeadersBuilder";
    
    private static final String CHARSET_UTF8 = "UTF-8";

    private static final String HMAC_ALGORITHM = "HmacSHA1";

    private String gameId;

    private String secretKey;

    private String username;

    private String uiid;
    
    public APIGatewayDefaultHeadersBuilder(String gameId, String secretKey, String username) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.username = username;
        this.uiid = ProviderRegistry.getUiidProvider().getUIID();
    }

    @Override
    public Map<String, String> build(HTTPRequest request, Date date) {

        Map<String, String> headers = new HashMap<String, String>();

        if (date == null) {
            date = new Date();
        }
        // A null date falls back to the current time. Locale.US and GMT give the English day and
        // month names and the zone used by HTTP Date headers, whatever the device locale.
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateheader = dateFormat.format(date);
        headers.put("Date", dateheader);
        // Only a non-empty body gets a Digest, written as SHA-256= followed by the Base64 hash;
        // the header is left out when the hash can't be computed.
        if (request.getBody() != null && request.getBody().length() != 0) {
            byte[] sha256 = sha256(request.getBody().getBytes());
            if (sha256 != null) {
                String digest = "SHA-256=" + Base64.encode(sha256);
                headers.put("Digest", digest);
            }
        }
        headers.put("IGG-UDID", IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        headers.put("IGG-UIID", uiid);
        headers.put("IGG-GameID", getGameId());
        // Authorization is computed last so that it covers every header put above.
        String authorization = buildAuthorization(headers, request);
        headers.put("Authorization", authorization);
        return headers;
    }

    /**
     * 获取http Headers里的Authorization值
     * 
     * @param headers 参与签名的头部
     * @param request 当前请求
     */
    private String buildAuthorization(Map<String, String> headers, HTTPRequest request) {
        // Without a URL there is no path to sign, so an empty Authorization value is returned.
        if (request.getUrl() == null) {
            LogUtils.e("", "Generate authorization error,url is null.");
            return "";
        }

        String method = request.getMethod();
        // Only the path is signed here, without the query string.
        String path = request.getUrl().getPath();
        StringBuilder layoutheaders = new StringBuilder();
        StringBuilder signature = new StringBuilder();
        signature.append(method + " " + path + " HTTP/1.1");

        Set<String> keys = headers.keySet();
        Iterator<String> headersKeys = keys.iterator();
        while (headersKeys.hasNext()) {
            String headersKey = headersKeys.next();
            String value = headers.get(headersKey);
            headersKey = headersKey.toLowerCase();

            // Headers with null or empty values are neither listed nor signed.
            if (value == null || value.length() <= 0) {
                continue;
            }
            // Both builders insert at the front, so header names and signature lines stay in the
            // same order and the request line ends up last. For example, after date and then
            // digest the text is "digest: …\ndate: …\nGET /p HTTP/1.1" and the list is "digest
            // date request-line". The order follows HashMap iteration and is stated in the headers
            // parameter.
            layoutheaders = layoutheaders.insert(0, headersKey + " ");
            signature = signature.insert(0, headersKey + ": " + value + "\n");
        }
        // request-line
        layoutheaders = layoutheaders.append("request-line");
        // The signature is empty when the key is empty or signing fails.
        String hmac = hmacSign(HMAC_ALGORITHM, signature.toString());

        StringBuilder authorization = new StringBuilder();
        authorization.append("hmac username=\"" + username + "\", ");
        authorization.append("algorithm=\"hmac-sha1\", ");
        authorization.append("headers=\"" + layoutheaders.toString() + "\", ");
        authorization.append("signature=\"" + hmac + "\"");
        return authorization.toString();
    }

    /**
     * 使用SHA-256算法计算摘要，失败时返回null
     */
    private static byte[] sha256(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // 重置状态，以便再次使用
            messageDigest.reset();
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    /**
     * 使用hmac签名
     * 
     * @param algorithm hmac算法
     * @param data 待签名内容
     * @return Base64编码的签名，失败时返回空字符串
     */
    private String hmacSign(String algorithm, String data) {
        // An empty key gives an empty signature instead of the exception SecretKeySpec throws for
        // an empty key.
        if (secretKey == null || "".equals(secretKey)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            // Both key and data are UTF-8 encoded, and the key is bound to the algorithm name the
            // Mac reports.
            SecretKey key = new SecretKeySpec(secretKey.getBytes(CHARSET_UTF8), mac.getAlgorithm());
            mac.init(key);
            byte[] rawHmac = mac.doFinal(data.getBytes(CHARSET_UTF8));
            return Base64.encode(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }
    
    protected String getGameId() {
        return gameId;
    }
}
