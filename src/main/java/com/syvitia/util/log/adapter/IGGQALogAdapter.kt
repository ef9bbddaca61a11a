/*
 * Forwards entries accepted by IGGQAFilter to one listener held in the companion object, which is
 * shared by every instance.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGQAFilter
import com.syvitia.util.log.format.IGGLogFormat

class IGGQALogAdapter(logformat: IGGLogFormat) : IGGBaseLogAdapter(logformat) {

  companion object {

    const val TAG_PAY: String = "_PAY_"
    const val TAG_HTTP: String = "_HTTP_"
    const val TAG_ACCOUNT: String = "_ACCOUNT_"
    const val TAG_FLOW: String = "_Flow_"

    private var logListener: IGGLogListener? = null

    fun setIGGLogListener(logListener: IGGLogListener?) {
      this.logListener = logListener
    }

  }

  interface IGGLogListener {
    fun onLog(logType: String, message: String)
  }

  init {
    filter = IGGQAFilter()
  }

  override fun logAfterFilter(logEntity: IGGLogEntity) {
    // With no listener set, formatEntry is not evaluated, so the interceptors and the formatter do
    // not run.
    logListener?.onLog(logEntity.tag, formatEntry(logEntity))
  }

}
