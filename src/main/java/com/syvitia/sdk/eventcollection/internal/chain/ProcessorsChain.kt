/*
 * Builds the shared device and app fields once in init and copies them into each record in apply.
 * Before init, apply adds nothing.
 */
package com.syvitia.sdk.eventcollection.internal.chain

import android.app.Application
import android.os.Build
import com.syvitia.util.VersionUtil
import org.json.JSONObject

/**
 * The fields that every record of every stream carries, taken once from the app and the device.
 */
class ProcessorsChain private constructor() {
    companion object {
        private val shared = ProcessorsChain()

        fun instance(): ProcessorsChain {
            return shared
        }
    }

    /**
     * init replaces the whole object rather than filling it, and apply reads it into a local once,
     * so a record gets either all the fields or none.
     */
    @Volatile
    private var common = JSONObject()

    fun init(application: Application) {
        common = JSONObject()
                .put("platform", "android")
                .put("os_version", Build.VERSION.RELEASE)
                .put("model", Build.MODEL)
                .put("package", application.packageName)
                .put("sdk_version", VersionUtil.getIGGSDKVersion())
    }

    fun apply(record: JSONObject) {
        val fields = common
        for (key in fields.keys()) {
            record.put(key, fields.get(key))
        }
    }
}
