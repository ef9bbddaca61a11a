/*
 * Masks runs of hexadecimal characters in a log entry's message by rewriting msg in place.
 */
package com.syvitia.util.log.interceptor

import com.syvitia.util.log.bean.IGGLogEntity
import java.util.regex.Pattern

/**
 * desc   : 替换${ACCESSKEY}的值
 */
class IGGAccessKeyLogInterceptor : IGGLogInterceptor {
    override fun onIntercept(logEntity: IGGLogEntity) {
        val matcher = sPattern.matcher(logEntity.msg)
        if (matcher.find()) {
            logEntity.msg = matcher.replaceAll(REPLACE_STRING)
        }
    }

    companion object {
        const val REPLACE_STRING = "******"
        /**
         * Each run of exactly 32 hex characters is replaced, so a 40-character run becomes ******
         * followed by its last 8 characters.
         */
        val sPattern: Pattern = Pattern.compile("[0-9a-fA-F]{32}")
    }
}
