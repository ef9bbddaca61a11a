/*
 * Writes entries to Logcat with each entry's own level and tag. Entries at WARN or above always
 * pass. Lower levels pass only in debug mode, unless the system property log.tag.iggsdk.logcat
 * equals the app package name, which turns on every level.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.syvitia.util.DeviceUtil
import com.syvitia.util.LogUtils
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogFormat

class IGGLogcatAdapter(context: Context,
                       logformat: IGGLogFormat): IGGBaseLogAdapter(logformat) {

  private var logAllLevels: Boolean = false

  init {
    try {
      val propertyValue = DeviceUtil.getSystemProperty(LOGCAT_PROPERTY)
      if (!TextUtils.isEmpty(propertyValue) && propertyValue.equals(DeviceUtil.getAppPackageName(context))) {
        logAllLevels = true
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Assigned outside the try, so a failed property read still installs this filter with
    // logAllLevels false. For example, DEBUG (3) is below WARN (5), so it depends on
    // LogUtils.isDebugMode().
    filter = object : IGGLogFilter {
      override fun onValid(logEntity: IGGLogEntity): Boolean {
        if (logAllLevels) {
          return true
        }
        if (logEntity.logcatType < Log.WARN) {
          return LogUtils.isDebugMode()
        }
        return true
      }
    }
  }

  override fun logAfterFilter(logEntity: IGGLogEntity) {
    Log.println(logEntity.logcatType, logEntity.tag, formatEntry(logEntity))
  }

  companion object {

    const val LOGCAT_PROPERTY: String = "log.tag.iggsdk.logcat"
  }
}
