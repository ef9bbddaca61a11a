/*
 * Turns an SDK failure into an error-level event on the SDK stream, which then passes through that
 * stream's usual filters, cache and send. The code and body become the record's data.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * Reports the SDK's own events into the registered SDK stream. Before EventHub.initialize has
 * built that stream, events are dropped.
 */
object InternalEventCollector {
    private const val TAG = "InternalEventCollector"

    // Failures are reported at the error level: bit 16 of the nine-bit mask that the config's
    // "levels" filter.
    private const val LEVEL_ERROR = 16

    /**
     * Same rule as HTTPResponse.isSuccess: any 2xx, and 304 (the cached copy is valid).
     */
    fun isSuccessCode(code: Int): Boolean {
        // For example, 204 and 304 count as success, while 301 and 404 do not.
        return code in 200..299 || code == 304
    }

    fun report(name: String, info: ErrorDetailInfo) {
        val stream = EventStreamRegistry.instance().getEventStream(EventHubClientType.SDK)
        if (stream == null) {
            LogUtils.d(TAG, "No SDK stream, $name dropped.")
            return
        }
        // The level filter keeps this event only if its mask shares a bit with 16: with the
        // default 511, 511 and 16 is 16, so it is kept.
        stream.push(name, LEVEL_ERROR, info.toJson())
    }

    class ErrorDetailInfo(val code: String, val body: String) {
        fun toJson(): JSONObject {
            return JSONObject().put("code", code).put("body", body)
        }
    }
}
