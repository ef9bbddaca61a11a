/*
 * Appends formatted log lines to a file on external storage, but only when a switch file named
 * igg_log_open.txt exists in a folder named after the app package. In that case, init starts a
 * background HandlerThread and a WriteHandler. The filter lets entries through only while enable
 * is true. Each accepted entry is formatted on the caller's thread and sent as a message, and the
 * looper thread writes the messages one at a time in send order.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.syvitia.util.DeviceUtil
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IGGFileLogAdapter(val context: Context) : IGGBaseLogAdapter() {

  private var enable = false

  private lateinit var handler: Handler

  /**
   * Each message carries one formatted String. The handler creates the file if it is missing and
   * appends the string with a trailing newline. IO and other exceptions are swallowed, so a failed
   * write drops that line.
   */
  class WriteHandler(looper: Looper, var filePath: String) :Handler(looper) {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)

      try {
        if (msg != null) {
          val content = msg.obj as String

          var fileWriter: FileWriter? = null
          val file = File(filePath)
          if (!file.exists()) {
            file.createNewFile()
          }

          try {
            fileWriter = FileWriter(file, true)
            fileWriter.append("$content\n")
            fileWriter.flush()

            fileWriter.close()
          } catch (e: IOException) {
            fileWriter?.let {
              try {
                it.flush()
                it.close()
              } catch (e1: IOException) {
                //no-op
              }

            }
          }

        }
      } catch (e: Exception) {

      }
    }
  }

  init {
    try {
      // The filter is set first, so an exception later in init still leaves a filter that rejects
      // entries while enable is false.
      filter = object : IGGLogFilter {
        override fun onValid(logEntity: IGGLogEntity): Boolean {
          return enable
        }
      }
      val packageName = DeviceUtil.getAppPackageName(context)
      if (!TextUtils.isEmpty(packageName)) {
        val baseFolder = Environment.getExternalStorageDirectory().absolutePath + File.separator + packageName + File.separator
        val logSwitchFilePath = baseFolder + "igg_log_open" + ".txt"
        if (File(logSwitchFilePath).exists()) {
          val now = Date()
          // The minute-resolution stamp gives a name such as igg_log_ followed by 12 digits, so a
          // new file is used per adapter creation minute.
          val formatStr = SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(now)
          val logFileName = "igg_log_%s.txt".format(formatStr)

          val workThread = HandlerThread("IGGSDK_FileLogger_Thread")
          workThread.start()
          val workLooper = workThread.looper

          val filePath = baseFolder + logFileName
          this.handler = WriteHandler(workLooper, filePath)
          enable = true
        }
        else {
          enable = false
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      enable = false
    }
  }

  /**
   * handler is assigned only on the path that sets enable to true, and log reaches this method
   * only when the filter returns enable.
   */
  override fun logAfterFilter(logEntity: IGGLogEntity) {
    handler.sendMessage(handler.obtainMessage(0, formatEntry(logEntity)))
  }

}
