/*
 * LogUtils passes every entry to each adapter's log method in turn.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity

/** A destination for log entries. */
interface IGGLogAdapter {
    fun log(logEntity: IGGLogEntity)
}
