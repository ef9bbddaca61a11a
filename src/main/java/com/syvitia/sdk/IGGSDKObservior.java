package com.syvitia.sdk;

/**
 * Hears changes of IGGSDK settings; added with IGGSDK.addValueObservor.
 */
public interface IGGSDKObservior {
    /**
     * @param key   the name of the setting, for example "gameId".
     * @param value its new value.
     */
    void SDKValueChanged(String key, String value);
}
