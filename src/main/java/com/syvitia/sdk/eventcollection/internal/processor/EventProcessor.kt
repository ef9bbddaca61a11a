/*
 * Builds the JSON record of one accepted event; the stages may add more fields to the same object
 * afterwards.
 */
package com.syvitia.sdk.eventcollection.internal.processor

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.chain.ProcessorsChain
import com.syvitia.sdk.eventcollection.internal.hub.EventStream
import org.json.JSONObject
import java.util.Locale

/**
 * Turns an accepted event into its record: the common fields, the stream's, and the ids of the
 * moment. A null value leaves its key out.
 */
class EventProcessor(private val proxy: IGGEventCollectionCompatProxy) {
    fun process(stream: EventStream, name: String, level: Int, data: JSONObject?): JSONObject {
        val record = JSONObject()
        // The common fields go in first, so any stream field below with the same key replaces
        // them.
        ProcessorsChain.instance().apply(record)
        // "stream" is the lowercased type name, "game" or "sdk". The ids come from the proxy when
        // the executor processes the event, not when it was pushed.
        record.put("stream", stream.type.name.lowercase(Locale.US))
                .put("name", name)
                .put("level", level)
                .put("game_id", proxy.getGameId())
                .put("igg_id", proxy.getIGGID())
                .put("ip", stream.clientIp)
                .put("app_version", stream.appVersion)
                .put("data", data)
        return record
    }
}
