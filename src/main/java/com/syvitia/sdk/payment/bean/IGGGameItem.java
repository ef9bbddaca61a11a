/*
 * Parses a server item into an id and a category, and gives it a purchase holder that the store's
 * prices are written into later.
 */
package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop item of the game as the server lists it. Its id, as text, is the store's SKU; the store's
 * prices are filled into its purchase holder when the items are composed.
 */
public class IGGGameItem {

    private Integer id;
    private int category;
    /**
     * Created with the item and never replaced, so prices set through getPurchase stay with this
     * item.
     */
    private IGGGameItemPurchase purchase = new IGGGameItemPurchase();

    /**
     * Reads "id" (required) and "category" (11 marks a repayment product).
     */
    public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        // getInt throws JSONException when the id is missing or not numeric; optInt below gives 0
        // for a missing category.
        item.id = json.getInt("id");
        item.category = json.optInt("category");
        return item;
    }

    public Integer getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public IGGGameItemPurchase getPurchase() {
        return purchase;
    }
}
