package com.syvitia.tsh.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.tsh.chat.ChatListHolder
import com.ts.photoselector.model.PhotoModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * The bridge between the panel page and the app. The page calls the @JavascriptInterface methods
 * as window.TSHybrid.name(...) (on the bridge thread; work is moved to the UI thread); results go
 * back by calling the page's functions onRepaymentEvent(event, {code, productId}),
 * onQueried({code, processing, products}), onPhotosSelected([paths]), clearChatList() and
 * onGoBack().
 */
class TSHybridJavaScriptHandler(private val activity: Activity, private val webView: WebView,
                                private val callback: WebViewCallback) {
    companion object {
        const val PERMISSION_REQUEST_CODE = 10002
    }

    /** The selector's bundle while the read-images permission is being asked for. */
    private var pendingSelection: Bundle? = null

    @JavascriptInterface
    fun repay(productId: String, num: String) {
        activity.runOnUiThread { callback.repay(productId, num, webView) }
    }

    @JavascriptInterface
    fun queryProducts() {
        activity.runOnUiThread { callback.queryProducts(webView) }
    }

    @JavascriptInterface
    fun setHeaderTitle(title: String?) {
        callback.setHeaderTitle(title)
    }

    @JavascriptInterface
    fun setHeaderBackground(color: String?) {
        activity.runOnUiThread { callback.setHeaderBackground(color) }
    }

    /** Opens the photo selector for up to max photos, asking first for the right to read images. */
    @JavascriptInterface
    fun selectPhotos(max: Int) {
        activity.runOnUiThread {
            val bundle = Bundle()
            bundle.putInt("max", max)
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
                else Manifest.permission.READ_EXTERNAL_STORAGE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                PhotoSelectorHelper.launch(activity, bundle)
            } else {
                pendingSelection = bundle
                activity.requestPermissions(arrayOf(permission), PERMISSION_REQUEST_CODE)
            }
        }
    }

    /** Shows the photos of a JSON array of paths. */
    @JavascriptInterface
    fun previewPhotos(paths: String) {
        val array = JSONArray(paths)
        val list = ArrayList<String>()
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        activity.runOnUiThread { PhotoPreviewHelper.openPreview(activity, list) }
    }

    @JavascriptInterface
    fun saveChat(message: String) {
        ChatListHolder.getChatList().add(message)
    }

    fun onTransactionPurchaseFailed(ex: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("purchaseFailed", ex, item)

    fun onTransactionPurchasePurchasing(ex: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("purchasing", ex, item)

    fun onTransactionPurchasePurchased(ex: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("purchased", ex, item)

    fun onRepaymentFailed(ex: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("repaymentFailed", ex, item)

    fun onGatewayFailed(ex: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("gatewayFailed", ex, item)

    fun onTransactionPurchaseFinished(ex: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("purchaseFinished", ex, item)

    fun onQueried(ex: IGGException?, isProcessingOrder: Boolean, products: MutableList<IGGProduct>?) {
        val list = JSONArray()
        products?.forEach {
            list.put(JSONObject().put("id", it.id).put("price", it.price).put("currencySymbol", it.currencySymbol)
                .put("currencyCode", it.currencyCode).put("priceAmountMicros", it.priceAmountMicros))
        }
        val result = JSONObject().put("code", codeOf(ex)).put("processing", isProcessingOrder).put("products", list)
        callPage("onQueried($result)")
    }

    fun clearChatList() = callPage("clearChatList()")

    fun goBack() = callPage("onGoBack()")

    /** Hands the photos the selector returned to the page; none when it was cancelled. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != PhotoSelectorHelper.requestCode) return
        val paths = JSONArray()
        if (resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("photos") as? ArrayList<*>)?.forEach { paths.put((it as PhotoModel).originalPath) }
        }
        callPage("onPhotosSelected($paths)")
    }

    /** Opens the selector asked for once the permission is granted; a refusal selects nothing. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST_CODE) return
        val bundle = pendingSelection ?: return
        pendingSelection = null
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PhotoSelectorHelper.launch(activity, bundle)
        } else {
            callPage("onPhotosSelected([])")
        }
    }

    private fun repaymentEvent(event: String, ex: IGGException?, item: IGGRepaymentItem?) {
        val result = JSONObject().put("code", codeOf(ex)).put("productId", item?.id)
        callPage("onRepaymentEvent('$event', $result)")
    }

    /** "0" for no error, else the exception's code. */
    private fun codeOf(ex: IGGException?): String = if (ex == null || ex.isNone) "0" else ex.code

    private fun callPage(script: String) {
        activity.runOnUiThread { webView.evaluateJavascript(script, null) }
    }
}
