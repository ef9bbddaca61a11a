/*
 * Base for log adapters: log runs the optional filter and hands accepted entries to the subclass.
 * The subclass calls formatEntry to run every interceptor in list order and then render the entry
 * with logformat.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogDefaultFormat
import com.syvitia.util.log.format.IGGLogFormat
import com.syvitia.util.log.interceptor.IGGAccessKeyLogInterceptor
import com.syvitia.util.log.interceptor.IGGLogInterceptor

abstract class IGGBaseLogAdapter(val logformat: IGGLogFormat = IGGLogDefaultFormat())
  : IGGLogAdapter {

  /**
   * Null means no filtering, and every entry passes.
   */
  protected var filter: IGGLogFilter? = null

  /**
   * Starts with one IGGAccessKeyLogInterceptor; formatEntry calls interceptors in the order of
   * this list.
   */
  protected val interceptors: MutableList<IGGLogInterceptor> = mutableListOf(IGGAccessKeyLogInterceptor())

  protected fun passesFilter(logEntity: IGGLogEntity): Boolean {
    return filter?.onValid(logEntity) ?: true
  }

  protected fun formatEntry(logEntity: IGGLogEntity): String {
    for (inter in interceptors) {
      inter.onIntercept(logEntity)
    }
    return logformat.toFormatMessage(logEntity)
  }

  override fun log(logEntity: IGGLogEntity) {
    if (!passesFilter(logEntity)) {
      return
    }
    logAfterFilter(logEntity)
  }

  abstract fun logAfterFilter(logEntity: IGGLogEntity)

}
