/*
 * onIntercept returns nothing, so an interceptor changes the entity in place.
 */
package com.syvitia.util.log.interceptor

import com.syvitia.util.log.bean.IGGLogEntity

/** Rewrites an entry before it is formatted. */
interface IGGLogInterceptor {
    fun onIntercept(logEntity: IGGLogEntity)
}
