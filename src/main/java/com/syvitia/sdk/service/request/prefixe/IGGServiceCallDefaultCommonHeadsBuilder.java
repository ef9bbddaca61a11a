/*
 * Builds the signed common headers for a request: a nonce, game id, device and install ids, and an
 * MD5 signature, with the version added at the end. build first splits any query string off the
 * path and merges its pairs into params. addSignature then merges the headers, the path as
 * "Resource" and the params, sorts them by key with a bubble sort, joins them as key=value pairs
 * with "&", appends the secret key and hashes the result into IGG-Sign.
 */
package com.syvitia.sdk.service.request.prefixe;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IGGServiceCallDefaultCommonHeadsBuilder implements IGGServiceCallCommonHeadsBuilder {

    private static final String TAG = "DefaultCommonHeads";

    private String gameId;

    private String secretKey;

    /**
     * Sent as IGG-Ver, added after signing so it is not part of the signed string.
     */
    private String version;

    public IGGServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey, String version) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.version = version;

    }

    /**
     * 构造头文件
     */
    @Override
    public Map<String, String> build(String path, Map<String, String> params) {
        // Starts from an empty header map, so only the generated headers are signed.
        return build(path, params, new HashMap<String, String>());
    }

    @Override
    public Map<String, String> build(String path, Map<String, String> params, Map<String, String> headers) {

        // Caller headers are copied into a new map, so the passed headers map is left unchanged;
        // params, by contrast, is modified below.
        Map<String, String> heads = new HashMap<>();
        if (headers != null) {
            heads.putAll(headers);
        }

        // The current time in milliseconds serves as the nonce and is part of the signed string,
        // so two builds give different signatures.
        heads.put("IGG-NonceStr", System.currentTimeMillis() + "");
        heads.put("IGG-GameId", gameId);

        // If the device id or install id cannot be read, the error is logged and an empty string
        // is sent and signed instead.
        String udid = "";
        try {
             udid = IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        String uiid = "";
        try {
            uiid = ProviderRegistry.getUiidProvider().getUIID();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        heads.put("IGG-UDID", udid);
        LogUtils.i(TAG, "IGG-UDID:" + udid);
        heads.put("IGG-UIID", uiid);

        // 拼接请求参数
        try {
            // Example: "user/info?id=5&x" gives path "user/info", id=5 and x="" in params; "a=b=c"
            // splits at the first "=" into a and "b=c"; only the part after the first "?" is read.
            String []pathAndQuery = path.split("\\?");
            if (pathAndQuery != null && pathAndQuery.length > 1)
            {
                path = pathAndQuery[0];
                String paramString = pathAndQuery[1];
                String []paramPairs = paramString.split("&");
                for (String param : paramPairs)
                {
                    int equalsIndex = param.indexOf("=");
                    if (equalsIndex < 0) {
                        // A part without '=' is a key with an empty value; an empty part is no key.
                        if (param.length() > 0) {
                            params.put(param, "");
                        }
                        continue;
                    }
                    // Query pairs overwrite any entry in params with the same key.
                    params.put(param.substring(0, equalsIndex), param.substring(equalsIndex + 1));
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        addSignature(path, heads, params);

        heads.put("IGG-Ver", version);

        return heads;

    }

    /**
     * 添加请求签名
     */
    private void addSignature(final String path, Map<String, String> heads, Map<String, String> params) {
        // On duplicate keys params win over "Resource", which wins over headers, because each
        // putAll or put overwrites the earlier value.
        Map<String, String> signs = new HashMap<>();

        if (heads != null && heads.size() > 0) {
            signs.putAll(heads);
        }
        if (! TextUtils.isEmpty(path)) {
            signs.put("Resource", path);
        }
        if (params != null && params.size() > 0) {
            signs.putAll(params);
        }

        if (signs.size() > 0) {
            signs = sortKeys(signs);
            String query = buildQueryString(signs);
            // The secret key is appended directly after the last pair with no separator, and the
            // resulting hash is stored in IGG-Sign.
            String sign = new MD5().getMD5ofStr(query + this.secretKey);
            heads.put("IGG-Sign", sign);
        }
    }

    /**
     * 排序 keys
     */
    private Map<String, String> sortKeys(Map<String, String> oldMap) {
        // A bubble sort that stops early once a pass makes no swaps; the LinkedHashMap keeps the
        // sorted order for buildQueryString.
        Object[] keys = oldMap.keySet().toArray();
        Object temp;
        boolean flag;
        for(int i = 0; i < keys.length - 1; i++){
            flag = true;
            for(int j = 0; j < keys.length - i - 1; j++){
                if(isGreaterKey((String)keys[j], (String) keys[j + 1])){
                    temp = keys[j];
                    keys[j] = keys[j + 1];
                    keys[j + 1] = temp;
                    flag = false;
                }
            }
            if(flag){
                break;
            }
        }
        Map<String, String> sortedMap = new LinkedHashMap<>();
        for(int i = 0; i < keys.length; i++){
            sortedMap.put((String)keys[i], oldMap.get(keys[i]));
        }
        return sortedMap;
    }

    private boolean isGreaterKey(String key1, String key2) {
        // A null or empty key is never reported as greater, so it does not move past its neighbour
        // in a swap.
        if (key1 == null || key2 == null || "".equals(key1) || "".equals(key2)) {
            return false;
        }
        char[] chars1 = key1.toCharArray();
        char[] chars2 = key2.toCharArray();
        int min = Math.min(chars1.length, chars2.length);
        for (int index = 0; index < min; index++) {
            // Characters compare by UTF-16 code, so uppercase letters come before lowercase:
            // "IGG-UDID" sorts before "IGG-UIID" because 'D' is less than 'I'.
            if (chars1[index] > chars2[index]) {
                return true;
            } else if (chars1[index] < chars2[index]) {
                return false;
            }
        }
        // A key that starts with the other key sorts after it.
        return chars1.length > chars2.length;
    }

    /**
     * 构造 query
     */
    private String buildQueryString(Map<String, String> params) {
        // Called only with a non-empty map; values are joined as they are without URL encoding,
        // and a null value appears as the text "null".
        List<String> keys = new ArrayList<>(params.keySet());
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            query.append(keyValue(key, params.get(key))).append("&");
        }
        String key = keys.get(keys.size() - 1);
        query.append(keyValue(key, params.get(key)));
        return query.toString();
    }

    private String keyValue(String key, String value) {
        return key + "=" + value;
    }
}
