/*
 * Default UiidProvider: each getUIID call builds an IdsManager over the SDK application and
 * returns its getOrCreateUIID result.
 */
package com.syvitia.sdk.utils.provider;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IdsManager;

public class DefaultUiidProvider implements UiidProvider {

    @Override
    public String getUIID() {
        return new IdsManager(IGGSDK.sharedInstance().getApplication()).getOrCreateUIID();
    }
}
