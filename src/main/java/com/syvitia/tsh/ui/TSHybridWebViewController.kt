/*
 * Hosts a hybrid web page in a full-screen activity and links it to native features. onCreate lays
 * out the view, runs the base init and builds a TSHybridJavaScriptHandler on the web view. Then,
 * when the payment listener class can be loaded, it wires the shared repayment object so each
 * purchase event is passed to that handler. Page requests arrive through the WebViewCallback
 * methods (pay, product query, header title and color). Activity results, permission results and
 * notification broadcasts are passed on to the handler or the page, and the broadcast registration
 * made in onCreate is removed in onDestroy.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.syvitia.tsh.broadcast.BroadcastHelper
import com.syvitia.tsh.chat.ChatListHolder
import com.syvitia.tsh.util.DeviceUtils

class TSHybridWebViewController : BaseWebViewController(), BroadcastHelper.BroadcastListener, WebViewCallback {
    /**
     * Created in onCreate after super.init(). Later callbacks use `?.`, but the repayment
     * listeners use `!!`, which holds because the handler exists before initialize is called.
     */
    private var jsHandler: TSHybridJavaScriptHandler? = null
    /**
     * Stays null when payments are disabled or setup throws, and every use goes through `?.`.
     */
    private var repayment: IIGGRepayment? = null
    /**
     * 付费模块是否可用：
     * 集成了IGG SDK
     */
    private var repaymentEnabled = true

    /**
     * 初始化
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "TSHybridWebViewController onCreate")
        // Must run before setContentView, as Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Lets content extend under the status bar on API 19 and later, while LAYOUT_STABLE
            // keeps the layout insets steady when the bars change.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Makes the status bar transparent or translucent so the colored top bar view shows
        // through it.
        setupStatusBar(this)
        val topbar = findViewById<View>(R.id.view_top_bar)
        var params = topbar.getLayoutParams()
        // Sizing the top bar to the status bar height keeps the header below it.
        params.height = getTopBarHeight()
        topbar.setLayoutParams(params)

        Log.d(TAG, "TSHybridWebViewController before init")
        // Base setup must run before the handler is built, because `webView!!` below throws if the
        // web view is still null.
        super.init()
        Log.d(TAG, "TSHybridWebViewController after init")
        jsHandler = TSHybridJavaScriptHandler(this, webView!!, this)
        Log.d(TAG, "TSHybridWebViewController after TSHybridJavaScriptHandler")
        try {
            // Any exception in this block, from the class check or the SDK setup, is logged, and
            // the JavaScript handler is still installed below.
            repaymentEnabled = isClassAvailable()
            if (repaymentEnabled) {
                // Each SDK purchase event is passed unchanged, error and item included, to the
                // JavaScript handler.
                val repaymentListener = object : IIGGRepaymentListener {
                    override fun onTransactionPurchaseFailed(ex: IGGException?, repaymentItem: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchaseFailed(ex, repaymentItem)
                    }

                    override fun onTransactionPurchasePurchasing(ex: IGGException?, repaymentItem: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchasePurchasing(ex, repaymentItem)
                    }

                    override fun onTransactionPurchasePurchased(ex: IGGException?, repaymentItem: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchasePurchased(ex, repaymentItem)
                    }

                    override fun onRepaymentFailed(ex: IGGException?, repaymentItem: IGGRepaymentItem?) {
                        jsHandler!!.onRepaymentFailed(ex, repaymentItem)
                    }

                    override fun onGatewayFailed(ex: IGGException?, repaymentItem: IGGRepaymentItem?) {
                        jsHandler!!.onGatewayFailed(ex, repaymentItem)
                    }

                    override fun onTransactionPurchaseFinished(ex: IGGException?, repaymentItem: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchaseFinished(ex, repaymentItem)
                    }

                }
                repayment = IGGTSHybrid.sharedInstance().getRepayment()
                // The compat proxy is set before initialize, so it is already in place for the
                // setup call.
                repayment?.setRepaymentCompatProxy(RepaymentCompatProxy())
                repayment?.initialize(this, repaymentListener)

            }
        } catch (error: Exception) {
            Log.e(TAG, "repayment error.", error)
        }
        // The handler is attached whether or not payments are enabled. The broadcast key
        // registered here is the one removed in onDestroy.
        setJavaScriptHandler(jsHandler!!)
        BroadcastHelper.register("ACTION_TSH_NOTIFICATION", this)
    }


    /**
     * 配置界面样式
     */
    override fun configureViews(showTicketsList: Boolean, intent: Intent?): BaseWebViewController.TYPE {
        val backBtn = findViewById<ImageView>(R.id.iv_back_content)
        // Intent extras override the default icons. The `?:` fallback covers a null intent, and
        // the default passed to getIntExtra covers a missing key.
        backBtn.setImageResource(intent?.getIntExtra(BACK_BTN_ICON_KEY, R.drawable.tsh_icon_back) ?: R.drawable.tsh_icon_back)
        var closeBtn = findViewById<ImageView>(R.id.iv_close)
        closeBtn.setImageResource(intent?.getIntExtra(EXIT_BTN_ICON_KEY, R.drawable.tsh_icon_back_to_game) ?: R.drawable.tsh_icon_back_to_game)
        // Dark gray #333333 is used when no color extra is given, and the same color paints the
        // header, the top bar and the reload button.
        val colorHex = intent?.getStringExtra(HEADER_BACKGROUND_COLOR_KEY) ?: "#333333"
        findViewById<RelativeLayout>(R.id.rl_header).setBackgroundColor(Color.parseColor(colorHex))
        findViewById<View>(R.id.view_top_bar).setBackgroundColor(Color.parseColor(colorHex))

        getReloadButton()?.setBackgroundColor(Color.parseColor(colorHex))
        return super.configureViews(showTicketsList, intent)
    }

    fun setupStatusBar(activity : Activity) {
        Log.d(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)
        // Lollipop and newer get a transparent status bar. KitKat, which lacks statusBarColor,
        // gets the translucent-status flag instead, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun setViewPaddingTop(view: View) {
        // Pads the view's top by the status bar height and keeps its other paddings.
        view.setPadding(view.paddingLeft, getTopBarHeight(), view.paddingRight, view.paddingBottom)
    }


    fun getTopBarHeight(): Int {
        var statusBarHeight: Int = DeviceUtils.getStatusBarHeight(this)
        // A result of -1 means no height was read, so the default status bar height is used
        // instead.
        if(-1 != statusBarHeight) {
            return statusBarHeight
        } else {
            return DeviceUtils.getDefaultStatusBarHeight(this)
        }
    }

    override fun provideWebView(): WebView {
        // Each provide method looks up its view in activity_tsh, and `!!` turns a missing id into
        // an immediate exception.
        return findViewById<WebView>(R.id.wv_tsh)!!
    }

    override fun provideProgressBar(): ProgressBar {
        return findViewById<ProgressBar>(R.id.pb_web_content_load_progress)!!
    }

    override fun provideLoadErrorView(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_load_error)!!
    }

    override fun provideReloadButton(): Button {
        return findViewById<Button>(R.id.bt_reload)!!
    }

    override fun provideCloseButton(): View {
        return findViewById<View>(R.id.iv_close)!!
    }

    override fun provideLoadingView(): View {
        return findViewById<View>(R.id.rl_loading)!!
    }

    override fun provideBackButton(): View {
        return findViewById<View>(R.id.iv_back_content)!!
    }

    override fun provideTitleView(): TextView {
        return findViewById<TextView>(R.id.tv_title)!!
    }

    override fun provideRootContentView(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_root_content_view)!!
    }


    override fun clearChatData() {
        // Clears both the page-side chat list, through the handler, and the shared list held by
        // ChatListHolder.
        jsHandler?.clearChatList()
        ChatListHolder.getChatList().clear()
    }

    /**
     * 返回上一页前处理
     */
    override fun onPreBack() {
        Log.d(TAG, "onPreBack")
        // Lets the page handle back navigation through the handler.
        jsHandler?.goBack()
    }

    /**
     * 页面结果
    */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The handler sees every result first. The repayment SDK gets it only when payments are
        // enabled, and its exceptions are logged, not thrown.
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        try {
            if(!repaymentEnabled) {
                return
            }
            repayment?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            Log.e(TAG, "repayment error.", e)
        }
    }

    /**
     * 请求权限结果
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onReceive() {
        Log.d(TAG, "onReceive Event")
        // The broadcast may arrive off the main thread, while WebView calls must run on it, so the
        // JavaScript call is posted to the UI thread.
        runOnUiThread {
            webView?.loadUrl("javascript:confirmNewReply()")
        }
    }

    /**
     * 支付请求
     */
    override fun repay(productId: String, num: String, webview : WebView) {
        Log.d(TAG, "onRepay")
        try {
            if(!repaymentEnabled) {
                return
            }
            // Only the product id is set on the item passed to the SDK.
            var item = IGGRepaymentItem()
            item.id = productId
            repayment?.repay(item)
        } catch (e: Exception) {
            Log.e(TAG, "repayment error.", e)
        }
    }

    /**
     * 付款产品查询请求
     */
    override fun queryProducts(webview: WebView) {
        Log.d(TAG, "onQueryProducts")
        try {
            if (!repaymentEnabled) {
                return
            }
            // The result comes back through the listener and is passed, with any error and the
            // processing-order flag, to the handler.
            repayment?.queryProducts(object : IQueryRepaymentProductsListener {
                override fun onQueried(
                    ex: IGGException?,
                    isProcessingOrder: Boolean,
                    productList: MutableList<IGGProduct>?
                ) {
                    jsHandler!!.onQueried(ex, isProcessingOrder, productList)
                }

            })
        } catch (error: Exception) {
            Log.e(TAG, "repayment error.", error)
        }
    }

    /**
     * 更新webview的header
     */
    override fun setHeaderTitle(title: String?) {
        // Posted to the UI thread so it can be called from any thread. A null title leaves the
        // current text as it is.
        runOnUiThread {
            title?.let { getTitleView()!!.text = it }
        }
    }
    override fun setHeaderBackground(colorStr: String?) {
        // A null color does nothing. Each view's parse is caught on its own, so a bad color string
        // is logged twice and leaves both backgrounds unchanged.
        colorStr?.let {
            var header = findViewById<RelativeLayout>(R.id.rl_header)
            try {
                header.setBackgroundColor(Color.parseColor(it))
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }
            var topBarView = findViewById<View>(R.id.view_top_bar)
            try {
                topBarView.setBackgroundColor(Color.parseColor(it))
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastHelper.unregister("ACTION_TSH_NOTIFICATION")
    }

    /**
     * 判断指定的class是否存在
     */
    fun isClassAvailable(name: String = "com.syvitia.sdk.payment.listener.IIGGRepaymentListener"): Boolean {
        // A cached state other than -1 decides at once: 0 means available, and any other value
        // means not.
        if (-1 != repaymentCheckState) {
            return 0 == repaymentCheckState
        }
        try {
            // Otherwise the class is looked up on the thread's context class loader, and any
            // exception, such as ClassNotFoundException, reports it as missing.
            val classLoader = Thread.currentThread().contextClassLoader
            classLoader.loadClass(name)
            Log.d(TAG, "IIGGRepaymentListener exist.")
            return true
        } catch (ex: Exception) {
            Log.d(TAG, "IIGGRepaymentListener not exist.")
            return false
        }
    }

    companion object {
        public const val HEADER_BACKGROUND_COLOR_KEY = "HEADER_BACKGROUND_COLOR"
        public const val BACK_BTN_ICON_KEY = "BACK_BTN_ICON"
        public const val EXIT_BTN_ICON_KEY = "EXIT_BTN_ICON"
        public const val SHOW_TICKETS_LIST_KEY = "SHOW_TICKETS_LIST"
        public const val SHOW_REPAYMENT_KEY = "SHOW_REPAYMENT"
        // 付费模块检测状态：-1 未检测，0 可用，其他不可用
        var repaymentCheckState = -1
        /**
         * Only the arguments given become extras, so configureViews uses its defaults for the
         * rest. For example, launch(activity, headerBackgroundColor = "#FF0000") keeps both
         * default icons and paints the header red.
         */
        fun launch(activity: Activity, backBtnIcon : Int? = null, exitBtnIcon : Int? = null,
                   headerBackgroundColor : String? = null) {
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewController::class.java)
            backBtnIcon?.let {
                intent.putExtra(BACK_BTN_ICON_KEY, it)
            }
            exitBtnIcon?.let {
                intent.putExtra(EXIT_BTN_ICON_KEY, it)
            }
            headerBackgroundColor?.let {
                intent.putExtra(HEADER_BACKGROUND_COLOR_KEY, it)
            }
            activity.startActivity(intent)
        }
        fun closePanel() {
            // Does nothing when openPanel is null or its get() returns null.
            openPanel?.get()?.close()
        }
    }
}
