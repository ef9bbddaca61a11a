/*
 * Each constant carries the integer the config uses, and getByValue finds it by a linear scan over
 * values().
 */
package com.syvitia.sdk.bean;

/**
 * How the game asks for a rating, from the app config's {@code Misc.rating}: Minimized (the
 * default) or Standard (like, feedback and the feedback page of IGGStarndardAppRating).
 */
public enum IGGAppRatingMode {
    Minimized(0),
    Standard(1);

    private final int value;

    IGGAppRatingMode(int value) {
        this.value = value;
    }

    /** Unknown values give Minimized. */
    public static IGGAppRatingMode getByValue(int value) {
        for (IGGAppRatingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        // For example, getByValue(1) gives Standard, while getByValue(2) or getByValue(-1) falls
        // through to Minimized.
        return Minimized;
    }
}
