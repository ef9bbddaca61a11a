/*
 * Stamps each record in place and never stops it; the time is wall-clock milliseconds since the
 * epoch.
 */
package com.syvitia.sdk.eventcollection.internal.stage

import com.syvitia.sdk.eventcollection.internal.hub.EventStream
import org.json.JSONObject
import java.util.UUID

/**
 * Gives every record its unique id and the time it was taken in (ms).
 */
class DefaultStage : Stage {
    override fun process(stream: EventStream, record: JSONObject): Boolean {
        record.put("id", UUID.randomUUID().toString()).put("time", System.currentTimeMillis())
        return true
    }
}
