/*
 * Implemented by the game; openStore receives the context the store page is opened from.
 */
package com.syvitia.sdk.apprating

import android.content.Context

/**
 * The store the game is distributed through, supplied by the game: opens its page for the app.
 */
interface IGGDistributorAppStore {
    fun openStore(context: Context)
}
