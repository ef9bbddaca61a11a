/*
 * Keeps only the order id from the gateway's JSON reply. A null reply, like a missing "order_id"
 * key under optString, yields an empty string.
 */
package com.syvitia.sdk.payment.bean;

import org.json.JSONObject;

/**
 * The game server's answer to a purchase sent to its gateway: the game's order that credits it.
 */
public class IGGPaymentGatewayResult {

    private final String orderId;

    public IGGPaymentGatewayResult(JSONObject data) {
        this.orderId = data == null ? "" : data.optString("order_id");
    }

    public String getOrderId() {
        return orderId;
    }
}
