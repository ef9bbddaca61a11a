package com.syvitia.tsh.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.tsh.compact.TSHCompactProxyManager
import java.lang.ref.WeakReference

/**
 * The panel activity's web part: the subclass inflates its layout and hands over its views through
 * the provide methods, then calls init; setJavaScriptHandler adds the page's bridge and loads the
 * panel page. The back button goes back in the page's history, or closes the panel at its start;
 * the close button closes it.
 */
abstract class BaseWebViewController : Activity() {
    /** The page the panel opens on: its "type" query value. */
    enum class TYPE(val value: String) {
        HOME("home"), TICKETS_LIST("tickets"), REPAYMENT("repayment")
    }

    companion object {
        const val TAG = "TSHybrid"
        /** The name the page reaches the bridge by: window.TSHybrid. */
        const val JAVASCRIPT_INTERFACE = "TSHybrid"
        /** The panel now open, if any. */
        internal var openPanel: WeakReference<BaseWebViewController>? = null

        fun getPanelURL(): String = IGGURLHelper.toServer(IGGURLHelper.getHttpHead() + "tsh.example/tsh/panel")
    }

    var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var loadErrorView: RelativeLayout? = null
    private var reloadButton: Button? = null
    private var loadingView: View? = null
    private var titleView: TextView? = null
    private var type = TYPE.HOME
    private var loadFailed = false

    abstract fun provideWebView(): WebView
    abstract fun provideProgressBar(): ProgressBar
    abstract fun provideLoadErrorView(): RelativeLayout
    abstract fun provideReloadButton(): Button
    abstract fun provideCloseButton(): View
    abstract fun provideLoadingView(): View
    abstract fun provideBackButton(): View
    abstract fun provideTitleView(): TextView
    abstract fun provideRootContentView(): RelativeLayout

    /** Forgets what the panel held of the chat; runs when the panel closes. */
    abstract fun clearChatData()

    /** Runs before the back button goes back. */
    abstract fun onPreBack()

    /** The view with this id in the panel's layout, which holds every id the panel looks up. */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openPanel = WeakReference(this)
    }

    override fun onDestroy() {
        if (openPanel?.get() === this) {
            openPanel = null
        }
        super.onDestroy()
    }

    /**
     * Picks the page from the intent: SHOW_REPAYMENT opens the repayment page, else
     * showTicketsList the tickets list, else the home page.
     */
    open fun configureViews(showTicketsList: Boolean, intent: Intent?): TYPE {
        return when {
            intent?.hasExtra(TSHybridWebViewController.SHOW_REPAYMENT_KEY) == true -> TYPE.REPAYMENT
            showTicketsList -> TYPE.TICKETS_LIST
            else -> TYPE.HOME
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init() {
        webView = provideWebView()
        progressBar = provideProgressBar()
        loadErrorView = provideLoadErrorView()
        reloadButton = provideReloadButton()
        loadingView = provideLoadingView()
        titleView = provideTitleView()
        type = configureViews(intent?.hasExtra(TSHybridWebViewController.SHOW_TICKETS_LIST_KEY) == true, intent)

        val web = webView!!
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loadFailed = false
                loadingView?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                loadingView?.visibility = View.GONE
                loadErrorView?.visibility = if (loadFailed) View.VISIBLE else View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                if (request?.isForMainFrame == true) {
                    loadFailed = true
                    loadErrorView?.visibility = View.VISIBLE
                }
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar?.progress = newProgress
                progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                title?.let { titleView?.text = it }
            }
        }
        reloadButton!!.setOnClickListener {
            loadErrorView?.visibility = View.GONE
            web.reload()
        }
        provideBackButton().setOnClickListener { back() }
        provideCloseButton().setOnClickListener { close() }
    }

    fun getReloadButton(): Button? = reloadButton

    fun getTitleView(): TextView? = titleView

    /** Adds the page's bridge, then loads the panel page so the page finds it. */
    @SuppressLint("JavascriptInterface")
    fun setJavaScriptHandler(handler: TSHybridJavaScriptHandler) {
        webView!!.addJavascriptInterface(handler, JAVASCRIPT_INTERFACE)
        webView!!.loadUrl(getPageURL())
    }

    /** The panel page for this panel's TYPE, with the game id and IGG id the TSH proxy gives. */
    fun getPageURL(): String {
        val builder = Uri.parse(getPanelURL()).buildUpon().appendQueryParameter("type", type.value)
        TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.let {
            builder.appendQueryParameter("game_id", it.getGameId()).appendQueryParameter("iggid", it.getIGGID())
        }
        return builder.build().toString()
    }

    fun back() {
        onPreBack()
        if (webView?.canGoBack() == true) {
            webView!!.goBack()
        } else {
            close()
        }
    }

    /** Clears the chat data and finishes the panel; callable from any thread. */
    fun close() {
        runOnUiThread {
            clearChatData()
            finish()
        }
    }
}
