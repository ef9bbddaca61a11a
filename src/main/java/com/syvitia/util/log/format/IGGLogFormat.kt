/*
 * LogUtils hands IGGLogDefaultFormat to the logcat and QA adapters as this type.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity

/** Turns an entry into the text an adapter writes. */
interface IGGLogFormat {
    fun toFormatMessage(logEntity: IGGLogEntity): String
}
