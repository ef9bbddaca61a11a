/*
 * A single Boolean test per entry, kept separate from formatting and interception.
 */
package com.syvitia.util.log.filter

import com.syvitia.util.log.bean.IGGLogEntity

/** Decides whether an adapter writes an entry. */
interface IGGLogFilter {
    fun onValid(logEntity: IGGLogEntity): Boolean
}
