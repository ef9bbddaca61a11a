/*
 * Reads the event-collection JSON once and resolves every limit, level mask and discard list up
 * front into read-only properties for the SDK stream, the game stream and the listed IGGIDs. Each
 * group is a list of sections ordered from least to most specific, and the helpers take the last
 * section that has the key. A key is taken whole from one section, never merged: with global edges
 * [100,1,30] and sdk edges [50,2,10], all three SDK edges come from sdk.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.util.LogUtils
import com.syvitia.util.VersionUtil
import org.json.JSONObject

/**
 * The event-collection config ("ec" -> "v1") as EventHub applies it. Each section may hold
 * "edges" ([maxRecordCount, maxCacheSize in MB, sendInterval in seconds]), "discarded" (event names
 * to drop) and "levels" (mask of the event levels kept). A value comes from the most specific
 * section that has it: the SDK's from "sdk-<sdkVersion>", "sdk", "global"; the game's from
 * "game-<appVersion>", "game", "global"; the current IGGID's (for the IGGIDs under "vips") from
 * "user", "global". Missing everywhere, the defaults are 100, 1, 30, all levels, none discarded.
 */
class EventCollectionConfig private constructor(v1: JSONObject, appVersion: String) {
    /**
     * Debug ("mode": "debug") logs every record and sends it at once instead of at the interval.
     */
    enum class Mode {
        Normal,
        Debug
    }

    companion object {
        private const val TAG = "EventCollectionConfig"

        /**
         * Null when the JSON is missing or does not hold the "ec" -> "v1" -> "global" sections.
         */
        fun create(json: String?, appVersion: String): EventCollectionConfig? {
            return try {
                // A null or malformed string, a missing "ec" or "v1", and any error thrown while
                // the properties below are resolved all land in the catch, so a config is either
                // complete or null.
                EventCollectionConfig(JSONObject(json).getJSONObject("ec").getJSONObject("v1"), appVersion)
            } catch (e: Exception) {
                LogUtils.e(TAG, "Event collection config not usable.", e)
                null
            }
        }

        private fun edge(sections: List<JSONObject>, index: Int, default: Int): Int {
            // The chosen "edges" array must hold an entry at index; otherwise getInt throws and
            // create returns null.
            return sections.lastOrNull { it.has("edges") }?.getJSONArray("edges")?.getInt(index) ?: default
        }

        private fun levels(sections: List<JSONObject>): Int {
            return sections.lastOrNull { it.has("levels") }?.getInt("levels") ?: 511
        }

        private fun discarded(sections: List<JSONObject>): Array<String>? {
            return strings(sections.lastOrNull { it.has("discarded") }?.getJSONArray("discarded"))
        }

        private fun strings(array: org.json.JSONArray?): Array<String>? {
            return array?.let { a -> Array(a.length()) { a.getString(it) } }
        }
    }

    /**
     * optString gives "" when "mode" is absent, so a config without it runs in Normal mode.
     */
    val mode: Mode = if ("debug" == v1.optString("mode")) Mode.Debug else Mode.Normal

    private val global = v1.getJSONObject("global")
    /**
     * The order matters: lastOrNull prefers the version section over "sdk", and "sdk" over
     * "global". A missing optional section is left out of the list.
     */
    private val sdk = listOfNotNull(global, v1.optJSONObject("sdk"),
            v1.optJSONObject("sdk-" + VersionUtil.getIGGSDKVersion()))
    private val game = listOfNotNull(global, v1.optJSONObject("game"), v1.optJSONObject("game-$appVersion"))
    private val user = listOfNotNull(global, v1.optJSONObject("user"))

    val sdkMaxRecordCount = edge(sdk, 0, 100)
    val sdkMaxCacheSize = edge(sdk, 1, 1)
    val sdkSendInterval = edge(sdk, 2, 30)
    val sdkEventLevel = levels(sdk)
    val sdkEventNameFilters = discarded(sdk)

    val gameMaxRecordCount = edge(game, 0, 100)
    val gameMaxCacheSize = edge(game, 1, 1)
    val gameSendInterval = edge(game, 2, 30)
    val gameEventLevel = levels(game)
    val gameEventNameFilters = discarded(game)

    val currentIGGIDMaxRecordCount = edge(user, 0, 100)
    val currentIGGIDMaxCacheSize = edge(user, 1, 1)
    val currentIGGIDSendInterval = edge(user, 2, 30)
    val currentIGGIDEventLevel = levels(user)
    val currentIGGIDEventNameFilters = discarded(user)
    /**
     * Null without "vips"; then no IGGID is listed and the current-IGGID values above are never
     * used.
     */
    val currentIGGIDs = strings(v1.optJSONArray("vips"))
}
