/*
 * Passes a record through each stage in turn on the same JSONObject, so what one stage adds is
 * seen by the next; the first false ends the pass.
 */
package com.syvitia.sdk.eventcollection.internal.stage

import com.syvitia.sdk.eventcollection.internal.hub.EventStream
import org.json.JSONObject

/**
 * One step that a stream's records pass through, in the order they were added.
 */
interface Stage {
    /**
     * Returns false to stop the record at this stage.
     */
    fun process(stream: EventStream, record: JSONObject): Boolean
}

class StageChain {
    private val stages = ArrayList<Stage>()

    fun add(stage: Stage) {
        stages.add(stage)
    }

    fun process(stream: EventStream, record: JSONObject) {
        for (stage in stages) {
            if (!stage.process(stream, record)) return
        }
    }

    /**
     * The stage that holds the records waiting to be sent, if the chain has one.
     */
    fun cache(): CacheStage? {
        // Searches the stages on every call; if there are several, the first one added is used.
        return stages.filterIsInstance<CacheStage>().firstOrNull()
    }
}
