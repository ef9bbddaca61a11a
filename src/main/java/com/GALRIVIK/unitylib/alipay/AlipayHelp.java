/*
 * Builds an Alipay app-payment order string and hands it to the Alipay SDK's PayTask on a
 * background AsyncTask, then reports the outcome to a PayListener. pay takes a timestamp and
 * passes it, with the order fields, to buildOrderParamMap, which collects the fixed request keys
 * plus a JSON biz_content. buildOrderParam then sorts those keys and joins key=value pairs with
 * '&', URL-encoding each value when asked. The activity given to the constructor is the one
 * PayTask runs against.
 */
package com.GALRIVIK.unitylib.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayHelp {

    private static final String TAG = "IGGAliPay";
    //alipay
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";
    private Activity activity;

    private String IGGId;

    public AlipayHelp(Activity activity, String iggId) {
        this.activity = activity;
        this.IGGId = iggId;
    }

    /**
     * 支付宝支付
     * @param productCode
     * @param subject
     * @param body
     * @param amount
     * @param extra
     */
    public void pay(String productCode, String subject, String body, String amount, String extra, final PayListener listener) {

        // DateFormat.format(Object) accepts a Number, so the millisecond long is formatted in
        // local time as, for example, a 19-character "yyyy-MM-dd HH:mm:ss" string.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = mSimpleDateFormat.format(System.currentTimeMillis());

        String originalSign = getPreproccessOrderInfo(subject, body, amount, getOutTradeNo(), getNotifyUrl(), timestamp);
        try {
            URLEncoder.encode(originalSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        alipay(activity, getOrderInfo(subject, body, amount, getOutTradeNo(), getNotifyUrl(), timestamp), listener);
    }

    /**
     * 支付宝支付
     * @param activity
     * @param payInfo
     */
    private void alipay(final Activity activity, final String payInfo, final PayListener listener) {
        // payV2 runs in doInBackground, off the main thread, and its result map is delivered to
        // onPostExecute on the main thread, so every listener callback runs on the UI thread.
        AsyncTask<Object, Integer, Object> doWallet = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                PayTask alipay = new PayTask(activity);
                Map<String, String> resultInfo = alipay.payV2(payInfo, true);
                Log.i(TAG, "resultInfo:" + resultInfo);
                return resultInfo;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The map from payV2 is keyed by field name. Only "resultStatus" is read, and a
                // missing key yields null.
                Map<String, String> resultObj = (Map<String, String>) o;
                String resultStatus = resultObj.get("resultStatus");
                PayResult result = new PayResult(resultStatus);
                String resultInfo = result.getResultStatus();
                // TextUtils.equals tolerates null, so a null or unknown status falls through to
                // onError. Exactly one of the three callbacks fires per payment.
                if (TextUtils.equals(resultInfo, "9000")) {
                    listener.onSuccess(result);
                } else {
                    if (TextUtils.equals("8000", resultInfo)) {
                        listener.onWaitResult();
                    } else {
                        listener.onError();
                    }
                }
            }
        };

        // doInBackground ignores its params, so the single null argument only satisfies execute's
        // varargs.
        doWallet.execute((Void) null);
    }

    private String getPreproccessOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl, String timestamp) {
        Map<String, String> paramMap = buildOrderParamMap(APP_ID, subject, body, price, outTradeNo, notifyUrl, timestamp);
        return buildOrderParam(paramMap, false);
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    private String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl, String timestamp) {

        Map<String, String> paramMap = buildOrderParamMap(APP_ID, subject, body, price, outTradeNo, notifyUrl, timestamp);

        return buildOrderParam(paramMap, true);
    }

    /**
     * Returns eight entries, one per key put below. biz_content is a JSON object assembled by
     * concatenation with a 30m timeout and a fixed product code; price "0.01" yields
     * "total_amount":"0.01".
     */
    private Map<String, String> buildOrderParamMap(String appId, String subject,
                                                   String body, String price, String outTradeNo, String notifyUrl, String timestamp) {
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", appId);

        keyValues.put("biz_content", "{\"timeout_express\":\"30m\"," + "\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + price + "\"," + "\"subject\":\"" + subject + "\"," + "\"body\":\"" + body
                + "\"," + "\"out_trade_no\":\"" + outTradeNo + "\"" + "}");

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("timestamp", timestamp);

        keyValues.put("version", "1.0");

        keyValues.put("sign_type", "RSA");

        keyValues.put("notify_url", notifyUrl);

        return keyValues;
    }

    /**
     * Keys are sorted so the output order is deterministic. For this map the order is app_id,
     * biz_content, charset, method, notify_url, sign_type, timestamp, version. The loop writes the
     * first seven with a trailing '&' and the tail adds the eighth, so the map must be non-empty
     * or keys.get(-1) throws.
     */
    private String buildOrderParam(Map<String, String> map, boolean rsa2) {
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(buildKeyValue(key, value, rsa2));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(buildKeyValue(tailKey, tailValue, rsa2));

        return sb.toString();
    }

    /**
     * With isEncode, a value like "a b" becomes "a+b". UTF-8 is always supported, so the catch
     * branch appending the raw value does not run in practice.
     */
    private String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * notify_url and out_trade_no in every order carry these fixed strings.
     */
    private String getNotifyUrl() {
        return "[NOTIFYURL]";
    }

    private String getOutTradeNo() {
        return "[ORDERNO]";
    }

    private String getPrice() {
        String price_cent = "[PRICE]";
        return price_cent;
    }

    public interface PayListener {
        void onSuccess(PayResult result);
        void onError();
        void onWaitResult();
    }
}
