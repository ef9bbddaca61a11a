/*
 * Callback set for one purchase: every stage hands over an IGGException for its outcome, and the
 * later stages also pass the store purchase, so an implementer can tie a failure or a gateway
 * result back to the purchase it belongs to.
 */
package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

/**
 * What PaymentFlow reports: preparing, a purchase that could not start, an item that must be
 * subscribed to, the store's purchase, then the gateway's end or a failure.
 */
public interface IIGGPurchaseStateListener {

    void onIGGPurchasePreparingFinished(IGGException exception);

    void onIGGPurchaseStartingFinished(IGGException exception);

    /**
     * Gets the item in place of a purchase outcome; no IGGException comes with it.
     */
    void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem purchasedItem);

    void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase clientPurchase,
                               IGGPaymentGatewayResult gatewayResult);

    void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType type,
                             IGGPaymentClientPurchase purchase);

    void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase clientPurchase);
}
