/*
 * A single callback that carries only an exception, with no result value.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

interface IGGAppRatingResultListener {
    fun onComplete(exception: IGGException)
}
