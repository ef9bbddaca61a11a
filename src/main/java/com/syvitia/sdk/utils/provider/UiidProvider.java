/*
 * Supplies the UIID string; ProviderRegistry returns DefaultUiidProvider unless another is set.
 */
package com.syvitia.sdk.utils.provider;

public interface UiidProvider {

    String getUIID();
}
