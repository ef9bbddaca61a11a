/*
 * Holds one build switch and derives the small notification icon's drawable name from it.
 */
package com.GALRIVIK.unitylib;

/**
 * Build-wide settings of the game's Android side.
 */
public class CommonConfig {

    /** True in the special build, which shows its own small notification icon. */
    private static final boolean SPECIAL = false;

    public static boolean IsSpecial() {
        return SPECIAL;
    }

    /** The drawable name of the small notification icon. */
    public static String getIconName() {
        // With SPECIAL false this always yields "icon_small".
        return IsSpecial() ? "icon_small_special" : "icon_small";
    }
}
