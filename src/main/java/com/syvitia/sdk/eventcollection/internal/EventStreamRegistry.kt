/*
 * Holds one process-wide EventStream per client type, so code such as InternalEventCollector can
 * look a stream up by its type instead of being handed it.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.hub.EventStream
import java.util.concurrent.ConcurrentHashMap

/**
 * The streams that SDK code reports into without holding the hub, one per client type.
 */
class EventStreamRegistry private constructor() {
    companion object {
        private val shared = EventStreamRegistry()

        fun instance(): EventStreamRegistry {
            return shared
        }
    }

    /**
     * A concurrent map, so registration and lookup may happen on any thread; a later registration
     * of a type replaces the earlier stream of that type.
     */
    private val streams = ConcurrentHashMap<EventHubClientType, EventStream>()

    /**
     * Replaces the stream of the same type. Null (no config applied, so no stream built) is
     * ignored.
     */
    fun registerEventStream(stream: EventStream?) {
        if (stream != null) {
            streams[stream.type] = stream
        }
    }

    fun getEventStream(type: EventHubClientType): EventStream? {
        return streams[type]
    }
}
