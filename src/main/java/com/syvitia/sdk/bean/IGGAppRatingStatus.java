/*
 * Wraps a single mode that never changes, and the mode may be null. It is Serializable because
 * IGGAppConfig holds one and is cached by serialisation.
 */
package com.syvitia.sdk.bean;

/**
 * The app-rating setting of the app config.
 */
public class IGGAppRatingStatus implements java.io.Serializable {

    private final IGGAppRatingMode mode;

    public IGGAppRatingStatus(IGGAppRatingMode mode) {
        this.mode = mode;
    }

    public IGGAppRatingMode getMode() {
        return mode;
    }
}
