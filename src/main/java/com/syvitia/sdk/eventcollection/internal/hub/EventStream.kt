/*
 * Runs each event of one stream through its pipeline on the event-collection executor. Every
 * filter must accept it; then EventProcessor builds the record, and the StageChain stamps, caches
 * and schedules it. Sending happens in flush, which reads the CacheStage's records, submits them
 * to the IStreamService and deletes them only after a true result. flush is reached from the send
 * countdown, after every record in Debug mode, and from the id changes.
 */
package com.syvitia.sdk.eventcollection.internal.hub

import com.syvitia.sdk.eventcollection.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.processor.EventProcessor
import com.syvitia.sdk.eventcollection.internal.stage.StageChain
import com.syvitia.util.IGGExcutor
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * One flow of events to its service: filters, then the processor, then the stage chain (which
 * caches and schedules the send).
 */
class EventStream(val type: EventHubClientType,
                  private val mode: EventCollectionConfig.Mode,
                  private val service: IStreamService,
                  private val stages: StageChain,
                  private val filters: ArrayList<EventFilter>,
                  private val processor: EventProcessor,
                  val clientIp: String?,
                  val appVersion: String) {
    companion object {
        private const val TAG = "EventStream"
    }

    /**
     * Takes in one event, the game's own or the SDK's. The level is one bit of the nine-bit mask
     * that the config's "levels" filter. The work runs on the event-collection executor.
     */
    fun push(name: String, level: Int, data: JSONObject?) {
        IGGExcutor.EventCollection.instance().execute {
            // all stops at the first filter that rejects, and an empty filter list accepts every
            // event.
            if (filters.all { it.accept(name, level) }) {
                val record = processor.process(this, name, level, data)
                stages.process(this, record)
                if (mode == EventCollectionConfig.Mode.Debug) {
                    LogUtils.d(TAG, "$type record: $record")
                    // Runs after the stages, so the new record is already cached and goes out with
                    // the rest.
                    flush()
                }
            } else {
                LogUtils.d(TAG, "$type event filtered out: $name")
            }
        }
    }

    /**
     * Hands everything cached to the service; the records stay cached unless it took them.
     */
    @Synchronized
    fun flush() {
        // A chain without a CacheStage has nothing to send.
        val cache = stages.cache() ?: return
        val records = cache.read()
        if (records.isEmpty()) return
        // A thrown exception counts as not sent, so the records wait for the next flush.
        val sent = try {
            service.submit(records)
        } catch (e: Exception) {
            LogUtils.e(TAG, "$type submit failed.", e)
            false
        }
        if (sent) {
            cache.remove(records.size)
        }
    }

    /**
     * The records cached under the old game id are sent before any taken in under the new one.
     */
    fun changeGameId(oldGameId: String?, newGameId: String) {
        LogUtils.i(TAG, "$type gameId $oldGameId -> $newGameId")
        // flush runs here on the caller's thread and returns only after the service has answered.
        flush()
    }

    /**
     * The records cached under the old IGGID are sent before any taken in under the new one.
     */
    fun changeIggId(oldIggId: String?, newIggId: String) {
        LogUtils.i(TAG, "$type iggId $oldIggId -> $newIggId")
        flush()
    }
}
