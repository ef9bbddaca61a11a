/*
 * Factory interface for the timer module used by LoadAppConfigFormServerRunnable.
 */
package com.syvitia.sdk.utils.provider;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;

public interface TimerModuleProvider {

    LoadAppConfigFormServerRunnable.TimerModule createTimerModule();
}
