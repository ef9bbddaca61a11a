/*
 * Records one log call: the tag, message, log type and optional throwable, plus the creation time,
 * the calling class, method, file and line, that caller's package, the thread name and a level
 * derived from the log type. init reads all caller details once from the current thread's stack,
 * and clone copies every field into a new instance.
 */
package com.syvitia.util.log.bean

import android.text.TextUtils
import java.util.Date

/**
 * desc   : igg log Entity
 */
data class IGGLogEntity(
    var tag: String = "",
    var msg: String = "",
    val logcatType: Int,
    val throwable: Throwable? = null,
) {
    var date: Date = Date()
    var traceInfo: String = ""
    var packageName: String = ""
    var threadName: String = ""
    var logLevel = IGGLogLevel.BASIC

    /**
     * Any exception in this block is swallowed, so fields not yet set keep their defaults; an
     * empty tag becomes DEFAULT.
     */
    init {
        try {
            if (TextUtils.isEmpty(tag)) {
                tag = "DEFAULT"
            }

            /*
             * get simple class name
             */
            val thread = Thread.currentThread()
            val traces = thread.stackTrace
            val traceLength = traces.size
            // Frames from index 4 onward are scanned: LogUtils frames are skipped, and the first
            // other frame supplies traceInfo, e.g. com.syvitia.demo.MainActivity gives
            // MainActivity.onCreate(MainActivity.kt:42).
            main@ for (m in 4..traceLength) {
                val trace = traces[m]
                val offSet = trace.className.lastIndexOf(".")
                val simpleClassName = trace.className.substring(offSet + 1)
                // Overwritten for each scanned frame, so it ends as the package of the frame that
                // stops the loop, e.g. com.syvitia.demo.
                packageName = trace.className.substring(0, offSet)
                if ("LogUtils" == simpleClassName) {
                    if (m == traceLength) {
                        break@main
                    }
                } else {
                    val methodLine = ".${trace.methodName}(${trace.fileName}:${trace.lineNumber})"

                    traceInfo = simpleClassName + methodLine
                    break
                }
            }
            threadName = thread.name

            logLevel = IGGLogLevel.createFromLogType(logcatType)
        } catch (e: Exception) {
        }
    }

    fun clone(): IGGLogEntity {
        // The copy's init runs again on the current thread; the assignments below then replace its
        // results.
        val cloneEntity = IGGLogEntity(
            tag,msg,logcatType,throwable
        )
        cloneEntity.date = date
        cloneEntity.traceInfo = traceInfo
        cloneEntity.packageName = packageName
        cloneEntity.threadName = threadName
        cloneEntity.logLevel = logLevel
        return cloneEntity
    }
}
