/*
 * Holds one replaceable provider of each kind in static fields. When nothing has been set, each
 * getter fills its field with the matching default on first use. A setter called before that first
 * get therefore replaces the default outright, and a later setter replaces whatever was returned
 * before. Every method synchronizes on the class, so a get and a set never interleave.
 */
package com.syvitia.sdk.utils.provider;

/**
 * The Provider registration center that provides some default implementations for each service and module.
 * <p>
 * Allows the consumer to replace the implementation by setup.
 */
public final class ProviderRegistry {

    private static RequestServiceProvider requestServiceProvider;
    private static HttpClientProvider httpClientProvider;
    private static UiidProvider uiidProvider;
    private static TimerModuleProvider timerModuleProvider;

    /**
     * Passing null empties the slot, so the next get installs the default again.
     */
    public synchronized static void setRequestServiceProvider(RequestServiceProvider provider) {
        requestServiceProvider = provider;
    }

    public synchronized static RequestServiceProvider getRequestServiceProvider() {
        if (requestServiceProvider == null) {
            requestServiceProvider = new DefaultRequestServiceProvider();
        }
        return requestServiceProvider;
    }

    public synchronized static void setHttpClientProvider(HttpClientProvider provider) {
        httpClientProvider = provider;
    }

    public synchronized static HttpClientProvider getHttpClientProvider() {
        if (httpClientProvider == null) {
            httpClientProvider = new DefaultHttpClientProvider();
        }
        return httpClientProvider;
    }

    public synchronized static void setUiidProvider(UiidProvider provider) {
        uiidProvider = provider;
    }

    public synchronized static UiidProvider getUiidProvider() {
        if (uiidProvider == null) {
            uiidProvider = new DefaultUiidProvider();
        }
        return uiidProvider;
    }

    public synchronized static void setTimerModuleProvider(TimerModuleProvider provider) {
        timerModuleProvider = provider;
    }

    public synchronized static TimerModuleProvider getTimerModuleProvider() {
        if (timerModuleProvider == null) {
            timerModuleProvider = new DefaultTimerModuleProvider();
        }
        return timerModuleProvider;
    }
}
