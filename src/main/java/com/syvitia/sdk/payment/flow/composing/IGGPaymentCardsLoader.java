/*
 * Fetches a player's payment items for one platform from the payment service and turns the reply
 * into a Result or a coded error for the caller's listener. The service answers through a
 * CardsLoadCallback, which sends failures to one of three error handlers by code and passes
 * successful reply text to parseResponse. parseResponse checks the reply's own error code, then
 * reads the purchase limit flags and two item lists. The listener gets either a non-occurred
 * exception with a Result, or an error with a null Result.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the payment cards from the IGG server.
 */
public class IGGPaymentCardsLoader {
    private static final String TAG = "PaymentCardsLoader";

    /**
     * Each loader builds its own service instance, and every loadItems call goes through it.
     */
    private IGGPaymentService paymentService = new IGGPaymentService();

    private String IGGID;

    private String platform;

    /**
     * Initialize with the IGG ID and the platform the items are sorted for.
     *
     * @param IGGID  IGG ID.
     * @param platform  "android" or "samsung".
     */
    public IGGPaymentCardsLoader(String IGGID, String platform) {
        this.IGGID = IGGID;
        this.platform = platform;
    }

    /**
     * Load the sub items and items from the IGG server.
     *
     * @param listener  The callback to notify when the items are loaded
     *                  or in case an error occurred during the process.
     */
    public void loadItems(final IGGPaymentCardsLoadedListener listener) {
        // No listener call happens inside loadItems itself; it happens only when the service
        // reports back through the anonymous callback below.
        paymentService.loadItems(IGGID, platform,
                new CardsLoadCallback() {
                    @Override
                    public void onAuthError(IGGException error) {
                        // Codes 4000 and 6000 arrive here and are reported as 120102, wrapping the
                        // service's error.
                        listener.onPaymentCardsLoaded(IGGException
                                .exception("120102", "32")
                                .underlyingException(error), null);
                    }

                    @Override
                    public void onServerError(IGGException error) {
                        // Codes 5000 and 5001 arrive here.
                        listener.onPaymentCardsLoaded(IGGException
                                .exception("120103", "20")
                                .underlyingException(error), null);
                    }

                    @Override
                    public void onGenericError(IGGException error) {
                        // Every other code arrives here, including 0, which handleError uses when
                        // the code cannot be read.
                        listener.onPaymentCardsLoaded(IGGException
                                .exception("120101", "20")
                                .underlyingException(error), null);
                    }

                    @Override
                    public void onSuccess(String responseData) {
                        parseResponse(responseData, listener);
                    }
                });
    }

    /**
     * Parse the server response and notify the listener.
     */
    private void parseResponse(String responseData,
                               final IGGPaymentCardsLoadedListener listener) {
        Result value = null;

        try {
            JSONObject json = new JSONObject(responseData);
            // A missing "error" object or "code" throws JSONException, which the catch below
            // reports as 120103.
            JSONObject error = json.getJSONObject("error");
            int code = error.getInt("code");

            // A non-zero code from the server ends the load with 120104, which carries that code,
            // and no items are parsed.
            if (code != 0) {
                listener.onPaymentCardsLoaded(
                        IGGExceptionUtils.instantiatedIGGException(
                                "120104", "10",
                                code), null);
                return;
            }

            // All three fields must parse. Any missing or malformed field throws, so nothing
            // partial is ever delivered.
            JSONObject data = json.getJSONObject("data");
            int purchaseLimitation = parsePurchaseLimit(data);
            ArrayList<IGGGameItem> subCards = parseSubCardItems(data);
            ArrayList<IGGGameItem> cards = parseCardDataItems(data);
            value = new Result(subCards, cards, purchaseLimitation);
            listener.onPaymentCardsLoaded(IGGException.noneException(), value);
        } catch (Exception e) {
            // Any parse failure is reported with the same 120103 code that onServerError uses.
            LogUtils.e(TAG, "load items!", e);
            listener.onPaymentCardsLoaded(IGGExceptionUtils
                    .instantiatedIGGException("120103", "20"), null);
        }
    }

    /**
     * Reads user_limit and device_limit from the response data.
     *
     * @return
     * Purchase limitation including user and device.
     * Refer<code>IGGPaymentPurchaseLimitation</code> for more details
     */
    private int parsePurchaseLimit(JSONObject data)
            throws JSONException {
        // The result is a bit mask built by OR-ing flags onto the None value, so if both booleans
        // are true it holds None, User and Device combined.
        int purchaseLimit = IGGPaymentPurchaseLimitation
                .IGGPaymentPurchaseLimitationNone.getValue();
        // getBoolean throws if the key is missing, so the whole reply is rejected rather than
        // treated as "no limit".
        boolean isUserLimit = data.getBoolean("user_limit");

        if (isUserLimit) {
            purchaseLimit |= IGGPaymentPurchaseLimitation
                    .IGGPaymentPurchaseLimitationUser.getValue();
        }

        LogUtils.i(TAG, "user_limit=>" + isUserLimit);

        boolean isDeviceLimit = data.getBoolean("device_limit");
        if (isDeviceLimit) {
            purchaseLimit |= IGGPaymentPurchaseLimitation
                    .IGGPaymentPurchaseLimitationDevice.getValue();
        }
        LogUtils.i(TAG, "ifDeviceLimit=>" + isDeviceLimit);

        return purchaseLimit;
    }

    private ArrayList<IGGGameItem> parseSubCardItems(JSONObject data)
            throws JSONException {
        // The field is read as a string and parsed a second time as a JSON array.
        String subCard = data.getString("sub_card");
        return parseItemArray(subCard);
    }

    private ArrayList<IGGGameItem> parseCardDataItems(JSONObject data)
            throws JSONException {
        String cardData = data.getString("card_data");
        return parseItemArray(cardData);
    }

    private ArrayList<IGGGameItem> parseItemArray(String itemString)
            throws JSONException {
        // "[]" yields an empty list. Each element must be a JSON object, or getJSONObject throws.
        JSONArray items = new JSONArray(itemString);
        ArrayList<IGGGameItem> cards = new ArrayList<IGGGameItem>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            cards.add(IGGGameItem.createFromJSON(item));
        }

        return cards;
    }

    /**
     * When the load succeeds, the error is a none exception and the Result is non-null. When it
     * fails, the Result is null.
     */
    public interface IGGPaymentCardsLoadedListener {

        void onPaymentCardsLoaded(IGGException error, Result cardsResult);
    }

    /**
     * Turns the service's single finish callback into one success method and three error methods,
     * chosen by the error's numeric code.
     */
    private abstract static class CardsLoadCallback implements IGGPaymentService.PaymentItemsListener {
        @Override
        public void onPaymentItemsLoadFinished(IGGException error,
                                               String responseData) {
            if (error.isOccurred()) {
                handleError(error);
            } else {
                onSuccess(responseData);
            }
        }

        // Dispatches the error by its numeric code.
        private void handleError(IGGException error) {
            // If getCodeInteger throws, the code stays 0 and the error goes to onGenericError.
            int code = 0;
            try {
                code = error.getCodeInteger();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            switch (code) {
                case 4000:
                case 6000:
                    onAuthError(error);
                    break;
                case 5000:
                case 5001:
                    onServerError(error);
                    break;

                default:
                    onGenericError(error);
                    break;
            }
        }

        public abstract void onSuccess(String responseData);

        public abstract void onAuthError(IGGException error);

        public abstract void onServerError(IGGException error);

        public abstract void onGenericError(IGGException error);
    }

    /**
     * Inner (non-static) class, so each Result also holds a reference to its loader. The lists are
     * stored as passed to the constructor.
     */
    public class Result {
        private ArrayList<IGGGameItem> subItems;
        private ArrayList<IGGGameItem> items;
        /**
         * Bit mask built by parsePurchaseLimit from the IGGPaymentPurchaseLimitation flag values.
         */
        private int purchaseLimit;

        public Result(ArrayList<IGGGameItem> subItems,
                      ArrayList<IGGGameItem> items, int purchaseLimit) {
            this.subItems = subItems;
            this.items = items;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<IGGGameItem> getIGGGameSubItems() {
            return subItems;
        }

        public ArrayList<IGGGameItem> getIGGGameItems() {
            return items;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }
    }
}
