/*
 * Receives the rating service's single outcome: a none-exception on success, and otherwise a
 * wrapped error.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

interface IGGFeedbackResultListener {
    fun onComplete(exception: IGGException)
}
