/*
 * Builds one line from the entry's fields, naming the level as BASIC, WARNING or ERROR rather than
 * as a logcat letter.
 */
package com.syvitia.util.log.format

import android.util.Log
import com.syvitia.util.log.bean.IGGLogEntity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * "date [thread] LEVEL/tag traceInfo: msg", followed by the stack trace of the throwable if any.
 */
class IGGLogDefaultFormat : IGGLogFormat {
    override fun toFormatMessage(logEntity: IGGLogEntity): String {
        // A new SimpleDateFormat is built per entry, since entries are formatted on whatever
        // thread logs and one instance must not be shared between threads.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(logEntity.date)
        val text = "$date [${logEntity.threadName}] ${logEntity.logLevel.name}/${logEntity.tag} " +
            "${logEntity.traceInfo}: ${logEntity.msg}"
        val throwable = logEntity.throwable ?: return text
        return text + "\n" + Log.getStackTraceString(throwable)
    }
}
