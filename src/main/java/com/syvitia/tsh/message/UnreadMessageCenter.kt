package com.syvitia.tsh.message

import android.os.Handler
import android.os.Looper
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders
import com.syvitia.sdk.service.request.general.IGGService
import com.syvitia.sdk.service.request.general.IService
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * Fetches the player's unread customer-service reply count and hands it to the game's callback.
 * The request needs the TSH compact proxy for the game id and IGG id.
 */
class UnreadMessageCenter private constructor() {
    companion object holder {
        private const val TAG = "UnreadMessageCenter"
        private val instance = UnreadMessageCenter()

        fun sharedInstance(): UnreadMessageCenter = instance

        /** The unread-count address: GET with game_id and iggid, answers {"error":{"code":0},"data":{"count":n}}. */
        fun getUnreadCountURL(): String = IGGURLHelper.toServer(IGGURLHelper.getHttpHead() + "tsh.example/tsh/unread")
    }

    @Volatile
    private var callback: TSHUnreadMessageCountCallback? = null

    fun setCallback(callback: TSHUnreadMessageCountCallback?) {
        this.callback = callback
    }

    /**
     * Asks the server for the count; a failed request or an error answer is only logged, and
     * without a proxy nothing is asked.
     */
    fun update() {
        val proxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()
        if (proxy == null) {
            LogUtils.w(TAG, "no TSHCompactProxy, unread count not requested")
            return
        }
        val params = hashMapOf("game_id" to proxy.getGameId(), "iggid" to proxy.getIGGID())
        IGGService().getRequest(getUnreadCountURL(), params, IGGDefaultRequestHeaders(), object : IService.GeneralRequestListener {
            override fun onGeneralRequestFinished(exception: IGGException, statusCode: Int?, responseString: String?) {
                if (exception.isOccurred) {
                    LogUtils.e(TAG, "unread count request failed: " + exception.code)
                    return
                }
                val count: Int
                try {
                    val json = JSONObject(responseString)
                    val code = json.getJSONObject("error").getInt("code")
                    if (code != 0) {
                        LogUtils.e(TAG, "unread count error: $code")
                        return
                    }
                    count = json.getJSONObject("data").getInt("count")
                } catch (e: Exception) {
                    LogUtils.e(TAG, "unread count unreadable", e)
                    return
                }
                Handler(Looper.getMainLooper()).post { callback?.onUnreadMessageCountChanged(count) }
            }
        })
    }
}
