/*
 * Turns the server id and character id into the JSON string that goes with a purchase.
 */
package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who a purchase is for inside the game: the game server and the character. It travels with the
 * purchase as JSON {"server_id", "cha_id"}.
 */
public class IGGPaymentPayload {

    private final String serverId;
    private final String characterId;

    public IGGPaymentPayload(String serverId, String characterId) {
        this.serverId = serverId;
        this.characterId = characterId;
    }

    public String toJSONString() {
        try {
            // A null id makes JSONObject.put drop that key. If a JSONException is thrown, the
            // payload is empty instead of the purchase failing.
            return new JSONObject().put("server_id", serverId).put("cha_id", characterId).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
