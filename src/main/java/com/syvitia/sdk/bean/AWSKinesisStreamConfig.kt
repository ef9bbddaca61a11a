/*
 * create walks the nested objects ec and v1, then the streams array, and copies each entry as a
 * string in the array's order.
 */
package com.syvitia.sdk.bean

import org.json.JSONException
import org.json.JSONObject

/**
 * The Kinesis stream settings of the event-collection config ("ec" -> "v1" -> "streams"), for a
 * host transport that sets itself up from EventHub.generateConfig.
 */
class AWSKinesisStreamConfig private constructor(val streams: List<String>) {
    companion object {
        /**
         * Null when the config holds no such list.
         */
        @JvmStatic
        fun create(json: String): AWSKinesisStreamConfig? {
            return try {
                val array = JSONObject(json).getJSONObject("ec").getJSONObject("v1").getJSONArray("streams")
                // A missing level or a wrong type throws JSONException and gives null, never a
                // partial config; an empty array still gives a config with an empty list.
                AWSKinesisStreamConfig(List(array.length()) { array.getString(it) })
            } catch (e: JSONException) {
                null
            }
        }
    }
}
