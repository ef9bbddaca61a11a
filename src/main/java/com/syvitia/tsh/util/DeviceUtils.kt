package com.syvitia.tsh.util

import android.content.Context

object DeviceUtils {
    /**
     * The system's status bar height in pixels, or -1 when the system does not tell it.
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else -1
    }

    /**
     * 24dp, the usual status bar height, in pixels.
     */
    fun getDefaultStatusBarHeight(context: Context): Int {
        return (24 * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
