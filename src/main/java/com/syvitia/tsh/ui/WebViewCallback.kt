/*
 * Calls a hosted web page makes to its activity: payment, product lookup, and header title and
 * color.
 */
package com.syvitia.tsh.ui

import android.webkit.WebView

interface WebViewCallback {
    fun repay(productId: String, num: String, webview: WebView)
    fun queryProducts(webview: WebView)
    fun setHeaderTitle(title: String?)
    fun setHeaderBackground(colorStr: String?)
}
