/*
 * Receives only an address string, with no error value alongside it.
 */
package com.syvitia.sdk.apprating

interface IGGFeedbackWebPageURLResultListener {
    fun onResult(url: String)
}
