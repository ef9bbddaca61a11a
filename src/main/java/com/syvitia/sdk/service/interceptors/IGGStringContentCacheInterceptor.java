/*
 * Adds ETag-based conditional caching of string HTTP responses for requests that opt in by
 * carrying the STRING_CONTENT_CACHE_ENABLE header key. Before a request is sent, interceptRequest
 * looks up the ETag stored for its URL, sends it as If-None-Match and strips the marker header. On
 * the response side, a 200 with an ETag and a non-empty body is written to disk, and a 304 has its
 * body and content type rebuilt from disk. HttpResponseCacher keeps one JSON file per URL under
 * the app cache directory, named by the MD5 of the URL. Failures inside it are caught and logged,
 * and reads fall back to empty strings.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IGGStringContentCacheInterceptor implements HTTPInterceptor {
    private static final String TAG = "StringContentCacheInterceptor";
    private static final String KEY_MD5_PREFIX = "md5_";
    private static final String KEY_RESPONSE_PREFIX = "response_";

    private static final String KEY_RESPONSE_TYPE = KEY_RESPONSE_PREFIX + "type";

    private static final String CACHE_DIR_NAME = "http_response_cache";
    private static final String KEY_ETAG_PREFIX = "etag_";

    private static final String STRING_CONTENT_CACHE_ENABLE = "STRING_CONTENT_CACHE_ENABLE";

    /**
     * Public so callers can merge the opt-in marker into a request's headers; only the key is
     * checked, and the "true" value is never read.
     */
    public static final Map<String, String> HEADERS = new HashMap<>();

    static {
        HEADERS.put(STRING_CONTENT_CACHE_ENABLE, "true");
    }

    private HttpResponseCacher responseCacher;

    /**
     * The cache lives in the app cache directory under http_response_cache. The path ends with a
     * separator, so a hashed file name can be appended directly.
     */
    public IGGStringContentCacheInterceptor() {
        String cacheDirPath = IGGSDK.sharedInstance().getApplication().getCacheDir().getPath() + File.separator +
                CACHE_DIR_NAME + File.separator;
        LogUtils.d(TAG, "cachePath:" + cacheDirPath);
        responseCacher = new HttpResponseCacher(cacheDirPath);
    }

    @Override
    public void interceptRequest(final HTTPRequest request) {
        // Requests without the marker key pass through untouched.
        if (!isCacheEnabled(request)) return;
        long start = System.currentTimeMillis();
        String eTag = responseCacher.readETag(request.getUrl().toString());
        long elapsed = System.currentTimeMillis() - start;
        LogUtils.d(TAG, "get eTag from cache elapsed time (ms):" + elapsed);
        // readETag returns "" when there is no entry, the entry cannot be parsed, or the stored
        // body hash does not match, so addHeader is then called with an empty value.
        request.getHeaders().addHeader("If-None-Match", eTag);

        //不需要的Header要删除
        request.getHeaders().getHeaders().remove(STRING_CONTENT_CACHE_ENABLE);
    }

    @Override
    public void interceptResponse(final HTTPRequest request, final HTTPResponse response) {
        // As on the request side, nothing happens unless isCacheEnabled finds the marker key in
        // the request's headers at this point.
        if (!isCacheEnabled(request)) return;

        if (null == request.getUrl()) return;

        String url = request.getUrl().toString();
        // Only 200 (fresh content, store it) and 304 (not modified, rebuild the body from disk)
        // are handled; every other status leaves both the response and the cache as they are.
        switch (response.getCode()) {
            case 200:
                saveToCache(response, url);
                break;
            case 304:
                restoreFromCache(response, url);
                break;
        }
    }

    /**
     * Null-safe on the headers map, and only presence of the key matters.
     */
    private boolean isCacheEnabled(HTTPRequest request) {
        Map<String, String> headers = request.getHeaders().getHeaders();
        //先判断开关是否打开
        return null != headers && headers.containsKey(STRING_CONTENT_CACHE_ENABLE);
    }

    private void saveToCache(HTTPResponse response, String url) {
        String eTag = response.getHeaders().get("ETag");
        String rawResponse = response.getBody().getString();
        String responseType = response.getBody().getContentType();

        // Each guard skips caching on its own, so a 200 with no URL, no ETag or an empty body
        // writes nothing and leaves any older entry for that URL on disk.
        if (null == url || "".equals(url)) {
            LogUtils.w(TAG, "URL is null, ignore cache.");
            return;
        }

        if (null == eTag || "".equals(eTag)) {
            LogUtils.w(TAG, "response didn`t contain eTag, ignore cache.");
            return;
        }

        if (null == rawResponse || "".equals(rawResponse)) {
            LogUtils.w(TAG, "response data is null, ignore cache.");
            return;
        }

        long start = System.currentTimeMillis();
        responseCacher.save(url, eTag, rawResponse, responseType);
        long elapsed = System.currentTimeMillis() - start;
        LogUtils.d(TAG, "cache response elapsed time (ms):" + elapsed);
    }

    private void restoreFromCache(HTTPResponse response, String url) {
        long start = System.currentTimeMillis();
        // A new body object replaces whatever the 304 carried. If the file is missing or
        // unreadable, both body and type come back as "" and the response still gets that empty
        // body.
        HTTPResponseStringBody responseBody = new HTTPResponseStringBody();

        String data = responseCacher.readResponseBody(url);
        String responseType = responseCacher.readResponseType(url);
        responseBody.setBodyString(data);
        responseBody.setContentType(responseType);

        LogUtils.d(TAG, "Get data type from cache:" + responseType);
        LogUtils.d(TAG, "Get data from cache:" + data);
        response.setBody(responseBody);
        long elapsed = System.currentTimeMillis() - start;
        LogUtils.d(TAG, "recovery data from cache elapsed time (ms):" + elapsed);
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {

    }

    /**
     * Holds no state beyond the normalized directory path and one MD5 helper. Every read reopens
     * and reparses the file, so restoring a 304 reads the same file twice, once for the body and
     * once for the type.
     */
    private static class HttpResponseCacher {
        private String cachePath;
        private MD5 md5;

        HttpResponseCacher(String cachePath) {
            // Appends a separator only when one is missing, e.g. "/c/http_response_cache" becomes
            // "/c/http_response_cache/", while an already terminated path is kept as is.
            if (cachePath.endsWith(File.separator)) {
                this.cachePath = cachePath;
            } else {
                this.cachePath = cachePath + File.separator;
            }
            LogUtils.d(TAG, "HttpReponseCacher cachePath:" + this.cachePath);
            md5 = new MD5();
        }

        void save(String rawURL, String eTag, String rawResponse, String rawResponseType) {
            try {
                // The URL's MD5 string serves as both the file name and the suffix of every JSON
                // key in the entry.
                String keySuffix = md5.getMD5ofStr(rawURL);
                // A second MD5, of the body itself, is stored so that readETag can detect a stored
                // body that no longer matches its hash.
                String cacheEntry = formatCacheEntry(keySuffix, eTag, rawResponse, md5.getMD5ofStr(rawResponse), rawResponseType);
                // formatCacheEntry returns "" on a JSON error, and then nothing is written.
                if (TextUtils.isEmpty(cacheEntry)) return;


                LogUtils.d(TAG, "cacheHttpResponse cachePath-" + cachePath);
                LogUtils.d(TAG, "cacheHttpResponse requestId-" + keySuffix);

                String filePath = cachePath + keySuffix;

                LogUtils.d(TAG, "cacheHttpResponse filePath:" + filePath);

                // If FileHelper reports that the file could not be created, the write is skipped
                // and only the surrounding logs remain.
                boolean result = FileHelper.createFileIfNotExist(filePath);

                if (!result) return;

                FileHelper.writeStringToFile(filePath, cacheEntry);
            } catch (Exception e) {
                LogUtils.e(TAG, "cacheHttpResponse Exception", e);
            }
        }


        /**
         * {
         * "etag_keySuffix":"this is a etag",
         * "md5_keySuffix":md5(response),
         * "response_keySuffix":"this is a response",
         * "response_typekeySuffix":"content type"
         * }
         */
        private String formatCacheEntry(String keySuffix, String eTag, String rawResponse, String responseMD5, String responseType) {
            String result = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_ETAG_PREFIX + keySuffix, eTag);
                jsonObject.put(KEY_MD5_PREFIX + keySuffix, responseMD5);
                jsonObject.put(KEY_RESPONSE_PREFIX + keySuffix, rawResponse);
                // KEY_RESPONSE_TYPE already reads "response_type", so appending the hash gives
                // keys like "response_typeab12" with no extra underscore, which is the same key
                // readResponseType builds.
                jsonObject.put(KEY_RESPONSE_TYPE + keySuffix, responseType);

                result = jsonObject.toString();
            } catch (Exception e) {
                LogUtils.e(TAG, "formatCache Exception", e);
                result = "";
            }
            return result;
        }


        String readETag(String rawUrl) {
            String eTag = "";
            try {
                String keySuffix = md5.getMD5ofStr(rawUrl.toString());
                String filePath = cachePath + keySuffix;

                LogUtils.d(TAG, "readETagFromCache filePath:" + filePath);
                String entryJson = FileHelper.readStringFromFile(filePath);

                // An empty file yields no ETag. getString throws when a key is absent, and that
                // exception is caught and logged below.
                if (!TextUtils.isEmpty(entryJson)) {
                    JSONObject entryJsonObj = new JSONObject(entryJson);
                    eTag = entryJsonObj.getString(KEY_ETAG_PREFIX + keySuffix);

                    String rawResponse = entryJsonObj.getString(KEY_RESPONSE_PREFIX + keySuffix);
                    String rawResponseMD5 = entryJsonObj.getString(KEY_MD5_PREFIX + keySuffix);
                    String currentMD5 = md5.getMD5ofStr(rawResponse);

                    // Integrity check: the stored body is rehashed and compared with the stored
                    // hash. On a mismatch the ETag is withheld, so no conditional match is
                    // requested against a body that fails the check.
                    if (!TextUtils.equals(rawResponseMD5, currentMD5)) {
                        eTag = "";
                    }

                    LogUtils.d(TAG, "interceptRequest-keySuffix:" + keySuffix);
                    LogUtils.d(TAG, "interceptRequest-eTag:" + eTag);
                    LogUtils.d(TAG, "interceptRequest-rawResponse:" + rawResponse);
                    LogUtils.d(TAG, "interceptRequest-rawResponseMD5:" + rawResponseMD5);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "readETagFromCache Exception", e);
            }

            return eTag;
        }

        String readResponseType(String rawUrl) {
            String contentType = "";
            try {
                String keySuffix = md5.getMD5ofStr(rawUrl.toString());
                String filePath = cachePath + keySuffix;

                LogUtils.d(TAG, "readResponseFromCache filePath:" + filePath);
                String entryJson = FileHelper.readStringFromFile(filePath);

                // Unlike readETag, there is no empty-content check here. Content that cannot be
                // parsed makes the JSONObject constructor throw, which is caught, and "" is
                // returned.
                JSONObject entryJsonObj = new JSONObject(entryJson);
                contentType = entryJsonObj.getString(KEY_RESPONSE_TYPE + keySuffix);
            } catch (Exception e) {
                LogUtils.e(TAG, "readResponseFromCache Exception", e);
                contentType = "";
            }

            return contentType;
        }

        String readResponseBody(String rawUrl) {
            String body = "";
            try {
                String keySuffix = md5.getMD5ofStr(rawUrl.toString());
                String filePath = cachePath + keySuffix;

                LogUtils.d(TAG, "readResponseFromCache filePath:" + filePath);
                String entryJson = FileHelper.readStringFromFile(filePath);

                JSONObject entryJsonObj = new JSONObject(entryJson);
                // Same lookup as readResponseType but returns the stored body. No hash check
                // happens here; only readETag verifies it.
                body = entryJsonObj.getString(KEY_RESPONSE_PREFIX + keySuffix);
            } catch (Exception e) {
                LogUtils.e(TAG, "readResponseFromCache Exception", e);
                body = "";
            }

            return body;
        }
    }
}
