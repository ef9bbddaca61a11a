/*
 * Default TimerModuleProvider that ProviderRegistry falls back to. Each createTimerModule call
 * returns a new TimerModuleImpl.
 */
package com.syvitia.sdk.utils.provider;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;
import com.syvitia.util.TimerModuleImpl;

public class DefaultTimerModuleProvider implements TimerModuleProvider {

    @Override
    public LoadAppConfigFormServerRunnable.TimerModule createTimerModule() {
        return new TimerModuleImpl();
    }
}
