/*
 * Keeps a stream's unsent records on disk and rewrites the whole file on each change. process
 * appends one record and trims from the oldest, read returns what flush submits, and remove
 * deletes the submitted records from the front. All three lock this stage, so their
 * read-modify-write cycles on the file never interleave.
 */
package com.syvitia.sdk.eventcollection.internal.stage

import android.app.Application
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.filter.isListedIn
import com.syvitia.sdk.eventcollection.internal.hub.EventStream
import com.syvitia.util.LogUtils
import org.json.JSONObject
import java.io.File

/**
 * Keeps the records waiting to be sent in the file "records" under path, one JSON line each.
 * Past maxRecordCount records or maxCacheSize MB (the current-IGGID limits while that IGGID is
 * listed), the oldest are dropped.
 */
class CacheStage(ctx: Application,
                 private val type: EventHubClientType,
                 path: String,
                 private val proxy: IGGEventCollectionCompatProxy,
                 private val IGGIDs: Array<String>?,
                 private val maxRecordCount: Int,
                 private val maxCacheSize: Int,
                 private val curMaxRecordCount: Int,
                 private val curMaxCacheSize: Int) : Stage {
    companion object {
        private const val TAG = "CacheStage"
    }

    private val file = File(path, "records")

    @Synchronized
    override fun process(stream: EventStream, record: JSONObject): Boolean {
        val listed = proxy.isListedIn(IGGIDs)
        val maxCount = if (listed) curMaxRecordCount else maxRecordCount
        // The MB limit becomes bytes, so 1 gives 1,048,576. The limits are chosen for each record
        // by the IGGID of that moment.
        val maxBytes = (if (listed) curMaxCacheSize else maxCacheSize) * 1024L * 1024L
        val records = ArrayList(read())
        records.add(record.toString())
        // Each record costs its UTF-8 length plus its newline, as the file is written below.
        var bytes = records.sumOf { size(it) }
        // Drops the oldest records until both limits hold: at maxCount 100, a 101st record pushes
        // out the first. A record larger than maxBytes on its own empties the list.
        while (records.isNotEmpty() && (records.size > maxCount || bytes > maxBytes)) {
            bytes -= size(records.removeAt(0))
        }
        write(records)
        LogUtils.d(TAG, "$type records cached: ${records.size}")
        // Only a record too large for the cache on its own is gone already.
        return records.isNotEmpty()
    }

    @Synchronized
    fun read(): List<String> {
        return if (file.exists()) file.readLines().filter { it.isNotEmpty() } else emptyList()
    }

    /**
     * Drops the count oldest records, the ones that were read and sent.
     */
    @Synchronized
    fun remove(count: Int) {
        write(read().drop(count))
    }

    private fun size(record: String): Long {
        return record.toByteArray().size + 1L
    }

    private fun write(records: List<String>) {
        file.parentFile?.mkdirs()
        // JSONObject.toString escapes line breaks, so each record stays on one line.
        file.writeText(records.joinToString("") { it + "\n" })
    }
}
