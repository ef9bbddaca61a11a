/*
 * An eager singleton reached through sharedInstance(). The price flag is a final true with no
 * setter, so isGetThirdPlatormPrice() always returns true.
 */
package com.syvitia.sdk.payment.configure;

/**
 * Payment settings of the game. By default the loaded items get the store's prices.
 */
public class IGGPaymentConfigure {

    private static final IGGPaymentConfigure instance = new IGGPaymentConfigure();

    private final boolean getThirdPlatormPrice = true;

    public static IGGPaymentConfigure sharedInstance() {
        return instance;
    }

    public boolean isGetThirdPlatormPrice() {
        return getThirdPlatormPrice;
    }
}
