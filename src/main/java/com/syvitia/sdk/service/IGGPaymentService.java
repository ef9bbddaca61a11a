/*
 * Three game-server calls share one path: each builds a parameter map, and call turns it into an
 * IGGServiceRequest on the UMS route and sends it through a fresh IGGServiceCall. loadItems passes
 * the raw answer text on, while the other two parse it with Answer into an error and a data object
 * before calling the caller's listener.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.ServiceUrlBuilder;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The game server's payment calls: the shop items, Samsung order serials, and the gateway that
 * checks a store purchase and credits it. Every answer is {"error":{"code"},"data":{...}}.
 */
public class IGGPaymentService {

    private static final String TAG = "IGGPaymentService";

    /**
     * Items of the shop for an IGGID, sorted for a platform ("android" or "samsung"). The listener
     * gets the whole answer text, or the transport error (4000, 6000, ...).
     */
    public void loadItems(String iggId, String platform, final PaymentItemsListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("iggid", iggId);
        params.put("platform", platform);
        call("/client/payment/items", IGGServiceRequest.RequestMethod.GET, params, new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException e, String body) {
                LogUtils.i(TAG, "(payment/items)rawResponse:" + body);
                // An exception that did not occur is swapped for a fresh noneException; the body
                // is passed even after a transport error, so the listener must check the exception
                // first.
                listener.onPaymentItemsLoadFinished(e.isOccurred() ? e : IGGException.noneException(), body);
            }
        });
    }

    /** A new order serial for a Samsung purchase; an empty serial comes with an error. */
    public void getSamsungOrdersSerialNumber(String iggId, String productId, String chaId, String serverId,
                                             final PaymentItemsOrdersSerialListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("iggid", iggId);
        // orEmpty turns a null into "", so product_id is always sent as a string.
        params.put("product_id", orEmpty(productId));
        params.put("cha_id", chaId);
        params.put("server_id", serverId);
        call("/client/payment/samsung/order_serial", IGGServiceRequest.RequestMethod.POST, params, new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException e, String body) {
                LogUtils.i(TAG, "(samsung/order_serial)rawResponse:" + body);
                Answer answer = new Answer(e, body);
                // On any error data is null and the serial is ""; with code 0 and a data object
                // lacking order_serial, optString also gives "" while the error is none.
                listener.onPaymentItemsOrdersSerialFinished(answer.error, answer.data == null ? "" : answer.data.optString("order_serial"));
            }
        });
    }

    /**
     * Sends a store purchase to the game's gateway, which checks the receipt and credits the item.
     */
    public void submitPurchase(String iggId, String platform, IGGPaymentClientPurchase purchase, String payload,
                               final GatewayListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("iggid", iggId);
        params.put("platform", platform);
        // Every purchase field goes through orEmpty, so a null field is sent as an empty value
        // rather than left out.
        params.put("item_type", orEmpty(purchase.getItemType()));
        params.put("product_id", orEmpty(purchase.getSku()));
        params.put("order_id", orEmpty(purchase.getOrderId()));
        params.put("purchase_id", orEmpty(purchase.getPurchaseId()));
        params.put("receipt", orEmpty(purchase.getOriginalJson()));
        params.put("signature", orEmpty(purchase.getSignature()));
        params.put("payload", orEmpty(payload));
        call("/client/payment/gateway", IGGServiceRequest.RequestMethod.POST, params, new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException e, String body) {
                LogUtils.i(TAG, "(payment/gateway)rawResponse:" + body);
                Answer answer = new Answer(e, body);
                // The gateway result is built only from a successful data object; on any error the
                // listener gets null.
                listener.onGatewayFinished(answer.error, answer.data == null ? null : new IGGPaymentGatewayResult(answer.data));
            }
        });
    }

    /** The transport error, the server's error code, or "5001" for an unreadable answer; data on success. */
    private static class Answer {
        /**
         * Starts as none and is replaced on the first failure; data stays null unless the code was
         * 0 and a data object was read.
         */
        IGGException error = IGGException.noneException();
        JSONObject data;

        Answer(IGGException e, String body) {
            // A transport error wins and the body is not parsed at all.
            if (e.isOccurred()) {
                error = e;
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                // Traced: {"error":{"code":0},"data":{"x":1}} leaves error none and data {"x":1};
                // {"error":{"code":12}} gives error "12" and data null.
                int code = json.getJSONObject("error").getInt("code");
                if (code != 0) {
                    error = IGGException.exception("" + code);
                } else {
                    // getJSONObject throws when "data" is absent or not an object, so a code-0
                    // answer without it ends as "5001".
                    data = json.getJSONObject("data");
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "parse", ex);
                error = IGGException.exception("5001");
            }
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private void call(String path, IGGServiceRequest.RequestMethod method, HashMap<String, String> params,
                      IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        // A new request for each call, addressed by the UMS route and the path; no extra heads are
        // set, and the listener given here receives the result.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(ServiceUrlBuilder.sharedInstance().createURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path))
                .heads(null)
                .parameters(params)
                .method(method)
                .requestFinishListener(listener)
                .build();
        // A new IGGServiceCall for each request, built from the SDK's application, game id and
        // secret key, and run with an IGGCGIServiceLegacyRequest.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }

    public interface PaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException exception, String responseData);
    }

    public interface PaymentItemsOrdersSerialListener {
        void onPaymentItemsOrdersSerialFinished(IGGException exception, String orderSerial);
    }

    public interface GatewayListener {
        void onGatewayFinished(IGGException exception, IGGPaymentGatewayResult result);
    }
}
