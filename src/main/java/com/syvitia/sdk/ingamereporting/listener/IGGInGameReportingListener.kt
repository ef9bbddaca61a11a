/*
 * A single callback carries each report's outcome; exception.isOccurred() tells whether it failed.
 */
package com.syvitia.sdk.ingamereporting.listener

import com.syvitia.sdk.error.IGGException

interface IGGInGameReportingListener {
    /** Called once per report; noneException when the server accepted it. */
    fun onFinish(exception: IGGException)
}
