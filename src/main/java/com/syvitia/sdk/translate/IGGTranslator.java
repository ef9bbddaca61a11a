/*
 * Sends text to the translation API and turns the JSON reply into an IGGTranslationSet for a
 * listener. The constructor fixes the language pair, the detect flag, the signing key and the
 * request service, and all three translate methods share them. Each translate method builds signed
 * form parameters through buildRequestParams and posts them asynchronously with the getTimeout
 * read timeout. Its callback reports a failure when there is a transport error (mapped by
 * mapException), a server "error" object or a parse exception; otherwise it packs the results.
 * Plain texts come back as a "data" array read by position, and named texts as a "data" object
 * keyed by name.
 */
package com.syvitia.sdk.translate;

import android.support.annotation.NonNull;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGTranslationType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.provider.ProviderRegistry;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;
import com.syvitia.util.SecretKeyHelper;
import com.syvitia.util.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 翻译服务类，主持翻译请求与服务器结果处理。
 */
public class IGGTranslator {
  private final static String TAG = "IGGTranslator";

  private static final int serviceCode = 100008;
  private String gameId;
  private String sourceLanguage; //原语言
  private String targetLanguage; //目标语言
  /**
   * Computed once in the constructor from the SDK's secret key and used only to sign request
   * parameters.
   */
  private String mixedSecretKey;
  private IService service;
  private IGGIDC idc;
  /**
   * Set to 1 when no source language is given, asking the server to detect it, and to 0 otherwise.
   * It also decides whether the "l" field is required in each result item.
   */
  private int detect;
  /**
   * 0 means unset; getTimeout replaces it with 5000.
   */
  private int timeout;

  public IGGTranslator(IGGIDC idc, String gameId, String sourceLanguage, String targetLanguage) {
    this.idc = idc;
    this.gameId = gameId;
    this.sourceLanguage = sourceLanguage;
    this.targetLanguage = targetLanguage;

    // Turning detection on does not drop the null: it is still put into the params map as
    // "source".
    if (sourceLanguage == null) {
      detect = 1;
    } else {
      detect = 0;
    }

    SecretKeyHelper keyHelper = new SecretKeyHelper();
    // The key is derived here once, so a translator keeps whatever secret key the SDK held at
    // construction.
    mixedSecretKey = keyHelper.mix(IGGSDK.sharedInstance().getSecretKey());

    this.service = ProviderRegistry.getRequestServiceProvider().createGeneralService();
  }


  /**
   * 翻译指定文本数据（特殊应对单条数据提交翻译{@link #translateTexts(List, IGGTranslatorListener)}）。
   *
   * @param source IGGTranslationSource
   * @param listener IGGTranslatorListener
   */
  public void translateText(final IGGTranslationSource source, final IGGTranslatorListener listener) {
    // The single text is wrapped in a one-element JSON array, the same shape translateTexts sends,
    // so the reply is read as data[0].
    HashMap<String, String> params = buildRequestParams(gameId,
        sourceLanguage,
        targetLanguage,
        detect,
        toTextsJson(source),
        mixedSecretKey);

    IService.GeneralRequestListener generalRequestListener = new IService.GeneralRequestListener() {
      @Override
      public void onGeneralRequestFinished(IGGException error, Integer statusCode, String response) {
        // A one-element list keeps index 0 of the resulting set aligned with data[0], and failures
        // report the same list.
        List<IGGTranslationSource> sources = new ArrayList<>();
        sources.add(source);
        if (error.isOccurred()) {
          listener.onFailed(mapException(error), sources);
        } else {
          try {
            //Attention returned value is jsonObject，wrong property can cause JSONException
            LogUtils.d(TAG, response);
            JSONObject jsonObject = new JSONObject(response);

            // A non-null "error" object means the server refused the request although the
            // transport succeeded; its "code" string becomes part of the reported exception.
            if (!jsonObject.isNull("error")) { // server returned an error
              IGGException exception = IGGExceptionUtils.instantiatedIGGException("250101", "10", jsonObject.getJSONObject("error").getString("code"));
              listener.onFailed(exception, sources);
              return;
            }
            // Only the first element of "data" is read; a missing key or an empty array throws and
            // ends in the catch below.
            JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
            String t = data.getString("t");
            HashMap<String, String> result = new HashMap<>();
            result.put("t", t);
            // getString throws when "l" is absent, so with detection on, a reply without it is
            // reported as a failure.
            if (detect != 0) {
              String l = data.getString("l");
              result.put("l", l);
            }
            IGGTranslationSet translationSet = new IGGTranslationSet(IGGTranslationType.NORMAL, sourceLanguage, sources, targetLanguage);
            List<HashMap<String, String>> normalList = new ArrayList<>();
            normalList.add(result);
            translationSet.setList(normalList);
            listener.onTranslated(translationSet);

          } catch (Exception e) {
            // Any parse exception here is reported with local code 301; the list and named methods
            // use 302 and 303. An exception thrown inside listener.onTranslated is caught here
            // too, so the listener can then also get onFailed.
            LogUtils.e(TAG, "", e);
            IGGException exception = IGGExceptionUtils.instantiatedIGGException("250103", "20", 301);
            listener.onFailed(exception, sources);
          }
        }
      }
    };
    // The connection timeout is CONNECTION_TIMEOUT_DELAY and the read timeout getTimeout(), which
    // falls back to 5000 when unset.
    this.service.postRequest(IGGURLHelper.getTranslateAPI(this.idc), params, IService.CONNECTION_TIMEOUT_DELAY, getTimeout(), new IGGDefaultRequestHeaders(), generalRequestListener);
  }

  /**
   * 翻译指定提交没有名字的文本到服务器（若列表数据过大，直接传给接口进行翻译可能请求失败）。
   *
   * @param sources 翻译文本列表，此列表数据不要过大
   * @param listener 翻译监听
   */
  public void translateTexts(final List<IGGTranslationSource> sources, final IGGTranslatorListener listener) {

    // All texts go into one request with no size check. Results are later paired by position, so
    // result i belongs to sources.get(i).
    HashMap<String, String> params = buildRequestParams(gameId,
        sourceLanguage,
        targetLanguage,
        detect,
        sourcesToJson(sources),
        mixedSecretKey);

    this.service.postRequest(IGGURLHelper.getTranslateAPI(this.idc), params, IService.CONNECTION_TIMEOUT_DELAY, getTimeout(),new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {

          @Override
          public void onGeneralRequestFinished(IGGException error, Integer statusCode, String response) {

            // Transport failures go through mapException before reaching the listener, with the
            // original source list.
            if (error.isOccurred()) {
              listener.onFailed(mapException(error), sources);

            } else {
              try {
                //Attention returned value is jsonObject，wrong property can cause JSONException
                JSONObject jsonObject = new JSONObject(response);
                LogUtils.d(TAG, response);
                if (!jsonObject.isNull("error")) { // server returned an error
                  IGGException exception = IGGExceptionUtils.instantiatedIGGException("250101", "10", jsonObject.getJSONObject("error").getString("code"));
                  listener.onFailed(exception, sources);
                  return;
                }

                // Each item becomes a map holding "t", plus "l" when detect is on. The items keep
                // the reply's order, which getByIndex relies on.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<HashMap<String, String>> mapList = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                  JSONObject item = jsonArray.getJSONObject(index);
                  String t = item.getString("t");
                  HashMap<String, String> map = new HashMap<>();
                  map.put("t", t);
                  if (detect != 0) {
                    String l = item.getString("l");
                    map.put("l", l);
                  }
                  mapList.add(map);
                }
                // The caller's own list is stored in the set, so changing it after the call
                // changes what getByIndex returns.
                IGGTranslationSet translationSet = new IGGTranslationSet(IGGTranslationType.NORMAL, sourceLanguage, sources, targetLanguage);
                translationSet.setList(mapList);
                listener.onTranslated(translationSet);

              } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                IGGException exception = IGGExceptionUtils.instantiatedIGGException("250103", "20", 302);
                listener.onFailed(exception, sources);
              }
            }
          }
        }
    );
  }

  /**
   * 翻译指定提交的已命名（名字）文本到服务器，注意最好不要冗余（若列表数据过大，直接传给接口进行翻译可能请求失败）。
   *
   * @param sources 已命名（名字）文本列表（包含游戏内出名名一样的文本）
   * @param listener 翻译监听
   */
  public void translateNamedTexts(final List<IGGTranslationNamedSource> sources, final IGGTranslatorListener listener) {

    // Named texts are sent as an array of one-key objects mapping each name to its text.
    HashMap<String, String> params = buildRequestParams(gameId,
        sourceLanguage,
        targetLanguage,
        detect,
        namedSourcesToJson(sources),
        mixedSecretKey);

    this.service.postRequest(IGGURLHelper.getTranslateAPI(this.idc), params, IService.CONNECTION_TIMEOUT_DELAY, getTimeout(),new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
          @Override
          public void onGeneralRequestFinished(IGGException error, Integer statusCode, String response) {
            // The named sources are copied into a list of the base type because onFailed and
            // IGGTranslationSet take List<IGGTranslationSource>, and a
            // List<IGGTranslationNamedSource> cannot be passed as one.
            List<IGGTranslationSource> dataList = new ArrayList<IGGTranslationSource>();
            int count = sources.size();
            for (int i = 0; i < count; i++) {
              dataList.add(sources.get(i));
            }
            if (error.isOccurred()) {
              listener.onFailed(mapException(error), dataList);
            } else {
              try {

                JSONObject jsonObject = new JSONObject(response);
                LogUtils.d(TAG, response);

                if (!jsonObject.isNull("error")) { // server returned an error
                  IGGException exception = IGGExceptionUtils.instantiatedIGGException("250101", "10", jsonObject.getJSONObject("error").getString("code"));
                  listener.onFailed(exception, dataList);
                  return;
                }

                // Here "data" is an object keyed by name, not an array, so getByName looks results
                // up by name and each key appears once in namedMap.
                JSONObject dataJson = jsonObject.getJSONObject("data");

                HashMap<String, HashMap<String, String>> namedMap = new HashMap<>();
                // Keys come from a raw Iterator, hence the cast to String.
                for (Iterator iterator = dataJson.keys(); iterator.hasNext(); ) {
                  String key = (String) iterator.next();
                  JSONObject child = dataJson.getJSONObject(key);
                  HashMap<String, String> resultMap = new HashMap<>();
                  resultMap.put("t", child.getString("t"));
                  if (detect != 0) {
                    resultMap.put("l", child.getString("l"));
                  }
                  namedMap.put(key, resultMap);
                }
                IGGTranslationSet translationSet = new IGGTranslationSet(IGGTranslationType.NAME, sourceLanguage, dataList, targetLanguage);
                translationSet.setMap(namedMap);
                listener.onTranslated(translationSet);

              } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                // Parse exceptions in the named call are reported with local code 303.
                IGGException exception = IGGExceptionUtils.instantiatedIGGException("250103", "20", 303);
                listener.onFailed(exception, dataList);
              }
            }
          }
        }
    );
  }

  /**
   * Wraps a transport error in an SDK exception chosen by its integer code and keeps the original
   * code as the underlying exception. Codes 4000 and 6000 give ("250102", "32"), and 5000 and 5001
   * give ("250103", "20"). Any other code, for example 404, falls to ("250101", "10").
   */
  private IGGException mapException(IGGException error) {
    IGGException iggException = IGGException.exception(error.getCode());
    switch (error.getCodeInteger()) {
      case 4000:
      case 6000:
        return IGGException.exception("250102", "32").underlyingException(iggException);
      case 5000:
        return IGGException.exception("250103", "20").underlyingException(iggException);
      case 5001:
        return IGGException.exception("250103", "20").underlyingException(iggException);
      default:
        return IGGException.exception("250101", "10").underlyingException(iggException);
    }
  }


  private HashMap<String, String> buildRequestParams(String gameId, String sourceLanguage, String targetLanguage, int detect, String texts, String secretKey) {
    return buildSignedRequestParams(gameId, sourceLanguage, targetLanguage, detect, texts, secretKey, false);
  }

  /**
   * Builds the form parameters for one translate call, including a timestamp and a signature keyed
   * with the mixed key.
   */
  private HashMap<String, String> buildSignedRequestParams(String gameId, String sourceLanguage, String targetLanguage, int detect, String texts, String secretKey, boolean isDebug) {

    HashMap<String, String> paramMap = new HashMap<String, String>();
    paramMap.put("gameId", gameId);
    paramMap.put("source", sourceLanguage);
    paramMap.put("target", targetLanguage);

    // The constructor only sets 0 or 1, so "detect" is always sent as either "1" or "0".
    if (detect == 1) {
      paramMap.put("detect", "1");
    } else {
      paramMap.put("detect", "0");
    }
    paramMap.put("texts", texts);
    // Whole seconds, truncated: for example, 12,345 ms gives "12".
    long timeStamp = System.currentTimeMillis() / 1000;
    String timeStampString = "" + timeStamp;
    paramMap.put("timestamp", timeStampString);
    // Only the texts JSON and the timestamp are signed, joined with no separator; gameId, the
    // languages and detect are sent unsigned. For example, texts ["hi"] at timestamp 12 signs the
    // string ["hi"]12.
    String signature = texts + timeStampString;
    String hamcSignature = SignatureUtils.hamcMD5(signature, secretKey);
    paramMap.put("signature", hamcSignature);
    if (isDebug) {
      paramMap.put("debug", "");
    }
    return paramMap;
  }

  /**
   * @param sources 已命名文本列表，转化为json数组字符串，数组子项为 "名字": 文本。
   * @return json数组字符串
   */

  private String namedSourcesToJson(@NonNull List<IGGTranslationNamedSource> sources) {

    String result = "";
    try {
      int count = sources.size();
      //交互数据先编成json包
      JSONArray jsonArray = new JSONArray();

      //组成json包array数组
      for (int i = 0; i < count; i++) {
        JSONObject entry = new JSONObject();
        IGGTranslationNamedSource source = sources.get(i);
        // Each name becomes its own JSON object; names a and b give [{"a":"Hi"},{"b":"Yo"}]. If
        // put throws, for example on a null name, the catch below leaves the result as "".
        entry.put(source.getName(), source.getText());
        jsonArray.put(entry);
      }
      LogUtils.d(TAG, "jsonArray.toString():" + jsonArray.toString());
      result = jsonArray.toString();
    } catch (Exception e) {
      LogUtils.e(TAG, "", e);
    }
    return result;
  }

  private String toTextsJson(@NonNull IGGTranslationSource source) {
    String result = "";
    try {
      //交互数据先编成json包
      JSONArray jsonArray = new JSONArray();

      //组成json包array数组
      jsonArray.put(source.getText());
      LogUtils.d(TAG, "texts:" + jsonArray.toString());
      // For example, the text Hello becomes ["Hello"].
      result = jsonArray.toString();
    } catch (Exception e) {
      LogUtils.e(TAG, "", e);
    }
    return result;
  }

  private String sourcesToJson(List<IGGTranslationSource> sources) {
    String result = "";
    try {
      int count = sources.size();
      //交互数据先编成json包
      JSONArray jsonArray = new JSONArray();

      //组成json包array数组
      for (int i = 0; i < count; i++) {
        IGGTranslationSource source = sources.get(i);
        // Only the texts are sent, in list order; that order is what ties each result back to its
        // source.
        jsonArray.put(source.getText());
      }
      result = jsonArray.toString();
    } catch (Exception e) {
      LogUtils.e(TAG, "", e);
    }
    return result;
  }


  public String getGameId() {
    return gameId;
  }

  public String getSourceLanguage() {
    return sourceLanguage;
  }

  public String getTargetLanguage() {
    return targetLanguage;
  }

  public IGGIDC getIGGIDC() {
    return idc;
  }

  /**
   * Translator 监听过期时间，未设置时为5000
   * @return 过期时间
   */
  public int getTimeout() {
    // An unset value is replaced with 5000 and stored. A negative value from setTimeout is
    // returned unchanged.
    if (timeout == 0) {
      timeout = 5000;
    }
    // Logs the value on every call, and each translate request calls this once.
    LogUtils.i(TAG, "" + timeout);
    return timeout;
  }

  /**
   * 设置Translator 监听过期时间
   * @param timeout 过期时间
   */
  public void setTimeout(int timeout) {
    // Takes effect on the next request, since each translate method reads getTimeout when posting;
    // passing 0 restores the 5000 default.
    this.timeout = timeout;
  }

  /**
   * Returns 1 when the server is asked to detect the source language, 0 otherwise.
   */
  public int getDetect() {
    return detect;
  }
}
