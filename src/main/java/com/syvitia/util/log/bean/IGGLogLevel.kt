/*
 * Maps Android log priorities to three levels: ERROR and ASSERT give ERROR through the >= test,
 * WARN gives WARNING, and anything lower gives BASIC.
 */
package com.syvitia.util.log.bean

import android.util.Log

/** Severity of an entry: BASIC for VERBOSE, DEBUG and INFO. */
enum class IGGLogLevel {
    BASIC, WARNING, ERROR;

    companion object {
        @JvmStatic
        fun createFromLogType(logcatType: Int): IGGLogLevel = when {
            logcatType >= Log.ERROR -> ERROR
            logcatType == Log.WARN -> WARNING
            else -> BASIC
        }
    }
}
