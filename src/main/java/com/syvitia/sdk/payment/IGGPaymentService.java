/*
 * IGGPayment implements this contract for one purchase flow. initialize registers the result
 * listener before pay, subscribeTo or fraudPay is used. onActivityResult relays the platform's
 * activity result, and the getters and setters expose the flow's payment type, game ID and IGGID.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

public interface IGGPaymentService {

    void initialize(IGGPayment.IGGPurchaseListener listener);
    void destroy();
    void fraudPay(String gameItemId, String pireName, IGGPaymentPayload payload);
    void pay(String googlePayItemId, IGGPaymentPayload payload);
    void subscribeTo(String googlePayItemId, IGGPaymentPayload payload);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    boolean isAvailable();

    IGGSDKConstant.PaymentType getPaymentType();
    Activity getActivity();
    String getGameId();
    void setGameId(String gameId);
    String getIGGID();
    void setIGGID(String iggID);
}
