package com.syvitia.tsh

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.version.TSHybridVersion
import com.syvitia.tsh.broadcast.ActionBroadcaster
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.cache.PanelCache
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.message.UnreadMessageCenter
import com.syvitia.tsh.ui.TSHybridWebViewController
import org.json.JSONObject

class IGGTSHybrid {
    private var appearance: IGGTSHybridAppearance? = null
    private val version: TSHybridVersion = TSHybridVersion("1.2.0", 20)
    private var repayment: IIGGRepayment? = null

    companion object {
        const val TAG: String = "IGGTSHybrid"
        private var instance: IGGTSHybrid? = null
        /**
         * Synchronized so concurrent first calls create a single instance; after destroy, the next
         * call builds a fresh one.
         */
        @Synchronized
        fun sharedInstance(): IGGTSHybrid {
            if (instance == null) {
                instance = IGGTSHybrid()
            }
            return instance!!
        }
    }
    private constructor()

    fun setAppearance(appearance: IGGTSHybridAppearance?) {
        this.appearance = appearance
    }

    fun showPanel(activity: Activity) {
        // Cached panel items are cleared so each opening starts empty.
        PanelCache.shared.items().clear()
        TSHybridWebViewController.launch(
            activity,
            appearance?.backBtnIcon,
            appearance?.exitBtnIcon,
            appearance?.headerBackgroundColor
        )
    }

    fun closePanel() {
        TSHybridWebViewController.closePanel()
    }

    fun setUnreadMessageCountCallback(unreadMessageCountCallback: TSHUnreadMessageCountCallback) {
        UnreadMessageCenter.holder.sharedInstance().setCallback(unreadMessageCountCallback)
    }

    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(compactProxy)
    }

    fun registerRepayment(repayment: IIGGRepayment) {
        this.repayment = repayment
    }

    /**
     * Destroys the registered repayment, then drops the singleton; the next sharedInstance()
     * returns a new object with no appearance or repayment.
     */
    fun destroy() {
        if (repayment != null) {
            repayment!!.destroy()
        }
        repayment = null
        instance = null
    }

    fun getRepayment(): IIGGRepayment? {
        return repayment
    }
    /**
     * This overload skips the payload check and always refreshes the unread count, broadcasts, and
     * returns true.
     */
    fun didReceiveRemoteNotifications(): Boolean {
        UnreadMessageCenter.holder.sharedInstance().update()
        notifyController()
        return true
    }

    /**
     * Only payloads with an m_crm key trigger a refresh; null or other payloads return false so
     * callers can route them elsewhere.
     */
    fun didReceiveRemoteNotifications(payload: Map<String, String>?): Boolean {
        if (payload == null) return false
        if (payload.containsKey("m_crm")) {
            UnreadMessageCenter.holder.sharedInstance().update()
            notifyController()
            return true
        }
        return false
    }

    /**
     * Same rule as the Map overload, applied to JSON payloads.
     */
    fun didReceiveRemoteNotifications(payload: JSONObject?): Boolean {
        if (null == payload) return false
        if (payload.has("m_crm")) {
            UnreadMessageCenter.holder.sharedInstance().update()
            notifyController()
            return true
        }
        return false
    }

    /**
     * Appearance fields go in as extras only when non-null, so a null field is simply absent from
     * the intent.
     */
    fun getServicesPanel(context: Context): Intent {
        val intent = Intent()
        intent.setClass(context, TSHybridWebViewController::class.java)
        intent.putExtra("SHOW_TICKETS_LIST", "SHOW_TICKETS_LIST")
        appearance?.backBtnIcon?.let {
            intent.putExtra("BACK_BTN_ICON", it)
        }
        appearance?.exitBtnIcon?.let {
            intent.putExtra("EXIT_BTN_ICON", it)
        }
        appearance?.headerBackgroundColor?.let {
            intent.putExtra("HEADER_BACKGROUND_COLOR", it)
        }
        return intent
    }

    /**
     * Same as getServicesPanel, but flagged SHOW_REPAYMENT instead of SHOW_TICKETS_LIST.
     */
    fun getRepaymentPanel(context: Context): Intent {
        val intent = Intent()
        intent.setClass(context, TSHybridWebViewController::class.java)
        intent.putExtra("SHOW_REPAYMENT", "SHOW_REPAYMENT")
        appearance?.backBtnIcon?.let {
            intent.putExtra("BACK_BTN_ICON", it)
        }
        appearance?.exitBtnIcon?.let {
            intent.putExtra("EXIT_BTN_ICON", it)
        }
        appearance?.headerBackgroundColor?.let {
            intent.putExtra("HEADER_BACKGROUND_COLOR", it)
        }
        return intent
    }

    fun getVersionName(): String {
        return version.generalName
    }

    fun getVersion(): TSHybridVersion {
        return version
    }

    private fun notifyController() {
        ActionBroadcaster.shared.send("ACTION_TSH_NOTIFICATION")
    }
}
