/*
 * Batches a stream's sends with a single pending countdown, guarded by scheduled. At interval 30,
 * records at 0, 10 and 25 s go out together at 30 s, and a record at 31 s starts the next
 * countdown.
 */
package com.syvitia.sdk.eventcollection.internal.stage

import android.app.Application
import android.os.Handler
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.filter.isListedIn
import com.syvitia.sdk.eventcollection.internal.hub.EventStream
import com.syvitia.util.IGGExcutor
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * The first record after a send starts a countdown of sendInterval seconds (curSendInterval while
 * the current IGGID is listed); then the stream sends all it has cached, on the event-collection
 * executor.
 */
class SendIntervalStage(ctx: Application,
                        private val type: EventHubClientType,
                        private val proxy: IGGEventCollectionCompatProxy,
                        private val IGGIDs: Array<String>?,
                        private val sendInterval: Int,
                        private val curSendInterval: Int) : Stage {
    companion object {
        private const val TAG = "SendIntervalStage"
    }

    /**
     * The countdown runs on the main looper; only the flush itself moves to the executor.
     */
    private val handler = Handler(ctx.mainLooper)
    private var scheduled = false

    @Synchronized
    override fun process(stream: EventStream, record: JSONObject): Boolean {
        if (!scheduled) {
            scheduled = true
            // The interval is fixed when the countdown starts, from the IGGID of that moment; 0
            // posts with no delay.
            val seconds = if (proxy.isListedIn(IGGIDs)) curSendInterval else sendInterval
            LogUtils.d(TAG, "$type sends in $seconds s.")
            handler.postDelayed({
                // Takes the same lock as process and clears the flag before flushing, so a record
                // that arrives meanwhile starts a fresh countdown.
                synchronized(this) { scheduled = false }
                IGGExcutor.EventCollection.instance().execute { stream.flush() }
            }, seconds * 1000L)
        }
        return true
    }
}
