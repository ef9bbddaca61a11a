/*
 * Builds a signature for a set of HTTP parameters. Keys are put in ascending character order and
 * joined as key=value pairs with "&", and the resulting string is hashed with MD5().getMD5ofStr.
 * Every value except the last pair's is passed through IGGURLEncoder first. A null value is
 * written as an empty value.
 */
package com.syvitia.util

import android.util.Log

import java.io.UnsupportedEncodingException

/**
 * HTTP request params sign
 */
class HttpParamsSigner {
  /**
   * Expects a non-empty map, since the last key is read by index. For {c=3, a=1, b=2} the data is
   * a=E(1)&b=E(2)&c=3, where E is IGGURLEncoder.encode and the last value stays raw.
   */
  fun signByOrderAsc(params: Map<String, String?>): String {
    val sortedParams = sortKeys(params)
    val paramKeys = ArrayList(sortedParams.keys)
    val paramBuf = StringBuilder()
    for (i in 0 until paramKeys.size - 1) {
      paramBuf.append(toParam(paramKeys[i], sortedParams[paramKeys[i]], true)).append("&")
    }
    paramBuf.append(toParam(paramKeys[paramKeys.size - 1], sortedParams[paramKeys[paramKeys.size - 1]], false))
    val data = paramBuf.toString()
    Log.d(TAG, "sign data:$data")

    return MD5().getMD5ofStr(data)
  }

  /**
   * Bubble sort driven by isGreater. It returns a LinkedHashMap so the sorted key order is kept
   * when signByOrderAsc iterates it.
   */
  private fun sortKeys(params: Map<String, String?>): Map<String, String?> {
    val keys = params.keys.toTypedArray()
    for (i in 0 until keys.size - 1) {
      for (j in 0 until keys.size - i - 1) {
        if (isGreater(keys[j], keys[j + 1])) {
          val temp = keys[j]
          keys[j] = keys[j + 1]
          keys[j + 1] = temp
        }
      }
    }

    val keyValues = LinkedHashMap<String, String?>()
    for (key in keys) {
      keyValues[key] = params[key]
    }

    return keyValues
  }

  /**
   * Compares character by character up to the shorter length. For example, "b" against "a" gives
   * true, so the keys are swapped. A prefix pair such as "ab" and "abc", an empty key or a null
   * key gives false, so such keys keep their input order.
   */
  private fun isGreater(s1: String?, s2: String?): Boolean {
    if (s1 != null && s2 != null && "" != s1 && "" != s2) {
      val ss1 = s1.toCharArray()
      val ss2 = s2.toCharArray()
      val len = Math.min(ss1.size, ss2.size)
      for (k in 0 until len) {
        if (ss1[k] > ss2[k]) {
          return true
        } else if (ss1[k] < ss2[k]) {
          return false
        }
      }
    }
    return false
  }

  private fun toParam(key: String?, value: String?, isEncode: Boolean): String {
    val paramBuf = StringBuilder()
    paramBuf.append(key).append("=")
    val paramValue: String
    if (value == null) {
      paramValue = ""
    } else {
      paramValue = value
    }

    if (isEncode) {
      try {
        paramBuf.append(IGGURLEncoder.encode(paramValue))
      } catch (e: UnsupportedEncodingException) {
        paramBuf.append(paramValue)
      }

    } else {
      paramBuf.append(paramValue)
    }

    return paramBuf.toString()
  }

  companion object {
    private const val TAG = "HttpParamsSigner"
  }
}
