/*
 * Owns one WebView page, from building its views and loading its URL to reporting visibility and
 * placing ads around it. Init steps sit in an ordered queue that prepareLoad drains one step per
 * main-thread idle pass, and that runPendingTasks or attach drains all at once. Once attached to a
 * PageHost, the page's container goes into the host's view, and WebView callbacks flow through the
 * IViewListener methods to the loading helper and PageStats. Visibility combines visibilityMode
 * (set by resume, pause and onStop) with whether the WebView is really on screen. It is recomputed
 * on layout passes, lifecycle calls and VisibilityChecker ticks, and each change goes to stats and
 * to the page as a JS event. detach undoes attach but keeps the WebView so the page can be
 * attached again, while destroy tears everything down.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.FrameLayout
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.IJsLoadUrlResult
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import com.bytedance.ug.sdk.luckycat.impl.browser.RenderObject
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.UUID

/**
 * 负责一个WebView相关的所有逻辑
 */
class BrowserPage() : IViewListener, ActivityTracker.AppStateListener {
    /**
     * Exposed to Java as getStatus(); only this class writes it. It moves to loading in initViews,
     * then to ready or error, and to gone after recoveryWebView.
     */
    @get:JvmName("getStatus")
    var pageState: PageLoadStatus = PageLoadStatus.STATUS_NONE
        private set
    /**
     * Inflated root holding the WebView at index 0 and the error view at index 1, plus the ad and
     * banner containers; this is the view moved into and out of the host.
     */
    protected var container: ViewGroup? = null
    protected var webView: WebView? = null
    private var loadingHelper: ErrorViewHelper? = null
    private var errorView: ErrorView2? = null
    private var host: PageHost? = null
    private var adContainer: FrameLayout? = null
    private var bannerContainer: ViewGroup? = null
    /**
     * Ad wrapper views keyed by the render request's view_id; a present key means that ad is on
     * screen, which blocks a second show and lets dismissAd remove it.
     */
    private val viewMap: MutableMap<String, View> = ArrayMap()
    /**
     * Set when a dismiss arrives for a view id that has no view yet, so the next bindView drops
     * its ad instead of adding it; bindView clears it again. It is one flag for all view ids.
     */
    private var adDismissed = false
    /**
     * Cleared once a banner renders, so at most one banner is requested per attach; detach sets it
     * back to true.
     */
    private var bannerAllowed = true
    private var screenAdPending = false
    /**
     * True between the screen ad's onShow and onClose; addScreenAd refuses new requests while it
     * is set.
     */
    private var screenOnScreen = false
    private lateinit var url: String
    private lateinit var context: Context
    private var webViewClient: ErrorWebViewClient? = null
    private var jsBridgeHelper: LuckycatJsBridgeHelper? = null
    private var oldJsBridge: WebJsBridge? = null
    private var contextProviderFactory: XContextProviderFactory? = null
    var pageStats = PageStats()
    /**
     * The checker reaches this page only through a weak reference, so its periodic ticks do not
     * keep the page reachable.
     */
    private val lifecycleTimer = VisibilityChecker(
        PageRefCallback(WeakReference(this)))
    /**
     * Last first-contentful-paint value passed to updatePageState.
     */
    var fcp: Long = 0
    /**
     * Must be set by prepareLoad, runPendingTasks or loadUrl before the queued initViews and
     * loadUrl steps run, because both read it.
     */
    private lateinit var loadReason: LoadReason
    /**
     * Last visibility value sent to stats and JS, starting at gone; only updateVisibility writes
     * it. It is volatile so reads on other threads see the latest write.
     */
    @Volatile
    var visibility = VISIBILITY_GONE
        private set

    /**
     * Starts paused, so the page computes as gone until resume switches it to visible.
     */
    private var visibilityMode = MODE_PAUSED

    // Initialization steps, run one by one while the main thread is idle or all at once when needed
    private val pendingTasks = LinkedList<Runnable>().apply {
        // Order matters. initWebView adds to the container built here, bindJsBridge needs the
        // WebView, and initErrorView puts its view at index 1 above the WebView at 0. loadUrl runs
        // last so the client and loading helper already exist.
        offer(Runnable { initViews() })
        offer(Runnable { initWebView() })
        offer(Runnable { bindJsBridge() })
        offer(Runnable { initErrorView() })
        offer(Runnable { listenGlobalLayout() })
        offer(Runnable { loadUrl(loadReason) })
    }

    /**
     * url and context are lateinit and are set only here. The URL is rewritten and its query
     * normalized before any other step reads it.
     */
    constructor(url: String) : this() {
        val configManager = LuckyCatConfigManager.getInstance()
        this.context = configManager.appContext
        this.url = RewardParser.normalizeQuery(RewardParser.rewriteToPolarisUrl(url))
    }


    fun prepareLoad(loadReason: LoadReason) {
        // For preloads, is_prerender=1 is appended to the URL, and initViews records the page type
        // as PRE_RENDER.
        if (loadReason == LoadReason.PRE_LOAD) {
            val extra = mutableMapOf<String, String>()
            extra["is_prerender"] = "1"
            this.url = UrlUtils.appendParams(url, extra)
        }
        this.loadReason = loadReason
        // Runs one queued step per idle pass. Returning true keeps the handler registered while
        // steps remain, and returning false removes it, so six steps take six idle passes. If
        // attach or runPendingTasks empties the queue first, the next pass polls null and the
        // handler unregisters.
        Looper.myQueue().addIdleHandler {
            val task = pendingTasks.poll()
            task?.run()
            pendingTasks.size != 0
        }
    }

    /**
     * Runs every remaining step synchronously, then empties the queue, so the idle handler finds
     * nothing left.
     */
    fun runPendingTasks(loadReason: LoadReason){
        this.loadReason = loadReason
        pendingTasks.forEach { it.run() }
        pendingTasks.clear()
    }

    private fun initViews() {
        pageState = PageLoadStatus.STATUS_PAGE_LOADING
        var t = System.currentTimeMillis()
        pageStats.onPageCreate(url, loadReason == LoadReason.TAB_CLICK,
            if (loadReason == LoadReason.PRE_LOAD) PageType.PRE_RENDER else PageType.H5, loadReason)
        pageStats.onPageInit(url, loadReason)
        Logger.d(TAG, "init view 1 cost " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()
        // Inflated without a parent; attach later adds it to the host's container.
        container = LayoutInflater.from(context).inflate(R.layout.polaris_browser_fragment, null,
            false) as ViewGroup
        adContainer = container?.findViewById<FrameLayout>(R.id.ad_container)
        bannerContainer = container?.findViewById<ViewGroup>(R.id.banner_container)
        Logger.d(TAG, "init view 2 cost " + (System.currentTimeMillis() - t))
        // Registers for app background and foreground events; destroy unregisters it.
        ActivityTracker.getInstance().addAppStateListener(this)
    }

    private fun initWebView() {
        Logger.d(TAG, "main thread? " + (Looper.myLooper() == Looper.getMainLooper()))
        var t = System.currentTimeMillis()
        pageStats.onWebViewCreateStart()
        var fromPool = false
        // Prefers a WebView from the precreate pool and falls back to a new LuckycatWebView; stats
        // record which path was taken.
        if (WebViewPrecreatePool.isEnabled()) {
            val nwv = WebViewPrecreatePool.getWebView(context)
            if (nwv != null) {
                webView = nwv
                fromPool = true
            } else {
                webView = LuckycatWebView(context)
            }
        } else {
            webView = LuckycatWebView(context)
        }
        // The overscroll setting is wrapped in a catch so a throwing WebView does not stop init.
        try {
            webView?.overScrollMode = View.OVER_SCROLL_NEVER
        } catch (t: Throwable) {
            Logger.d(TAG, t.message, t)
        }
        val configManager = LuckyCatConfigManager.getInstance()
        if (configManager.isDebug) {
            try {
                Logger.d("setWebContentsDebuggingEnabled")
                WebView.setWebContentsDebuggingEnabled(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The client reports page events back through this page's IViewListener methods, such as
        // showErrorView and onWebViewPageStarted.
        webViewClient = ErrorWebViewClient(context, this)
        webViewClient?.setStatsReporter(pageStats)
        webView?.webViewClient = webViewClient!!
        val params = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // Index 0 keeps the WebView beneath the error view, which initErrorView adds at index 1.
        container?.addView(webView, 0, params)
        Logger.d(TAG, "new webview cost " + (System.currentTimeMillis() - t))
        pageStats.onWebViewCreated(webView, fromPool)
    }

    private fun bindJsBridge() {
        var t = System.currentTimeMillis()
        contextProviderFactory = XContextProviderFactory()
        // webView!! relies on initWebView having run first in the queue.
        jsBridgeHelper = LuckycatJsBridgeHelper(context, webView!!, this, contextProviderFactory!!)
        Logger.d(TAG, "bind jsb 1 cost " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()
        jsBridgeHelper?.onWebViewCreated()
        Logger.d(TAG, "bind jsb 2 cost " + (System.currentTimeMillis() - t))
        // A host that uses the old bridge also gets its bytedance:// URLs handled for this page.
        if (LuckyCatConfigManager.getInstance().isUseOldJsBridge) {
            oldJsBridge = WebJsBridge(context as? Activity, webView)
            webViewClient?.setUriListener(oldJsBridge)
        }
    }

    private fun listenGlobalLayout() {
        var t = System.currentTimeMillis()
        // Every layout pass of the WebView's tree re-evaluates visibility.
        webView?.viewTreeObserver?.addOnGlobalLayoutListener { updateVisibility() }
        Logger.d(TAG, "others cost 3 " + (System.currentTimeMillis() - t))
    }


    /**
     * Does nothing while detached or when computeVisibility cannot decide. On a change it reports
     * to stats, and on a change from gone to visible on a task page it requests banner and screen
     * ads and updates resources. It then sends luckycatVisibilityChange to JS and stores the new
     * value last, so the event's "from" is the old value.
     */
    private fun updateVisibility() {
        if (host == null) {
            return
        }
        val newVisibility = computeVisibility() ?: return
        if (visibility != newVisibility) {
            pageStats.onVisibilityChanged(url, visibility, newVisibility)
            if (visibility == VISIBILITY_GONE && newVisibility == VISIBILITY_VISIBLE) {
                if (UrlUtils.isTaskPageUrl(url)) {
                    addBannerAd()
                    addScreenAd()
                    LizardHelper.updateResources(PushChannel.H5)
                }
            }
            val data = JSONObject()
            data.put("page_visibility_from", visibility)
            data.put("page_visibility_to", newVisibility)
            val webview = getWebview()
            if (webview != null) {
                JsBridge.sendEvent(
                    "luckycatVisibilityChange",
                    data, webview, object : IJsLoadUrlResult {
                        override fun loadUrlResult(status: Int, value: String) {
                            Logger.d(
                                TAG, "luckycatVisibilityChange data:" + data + "  status: " + status
                                        + " value: " + value
                            )
                        }
                    })
            }
            visibility = newVisibility
        }
    }

    private val visibleRect = Rect()
    /**
     * Null means undecided (detached, or WebView not yet measured), and a missing WebView counts
     * as gone. In visible mode the result depends on real screen presence: a WebView scrolled
     * fully off screen fails getGlobalVisibleRect and yields hidden (2). Hidden mode maps to
     * paused (3), and paused mode maps to gone (4).
     */
    private fun computeVisibility(): Int? {
        if (host == null) {
            return null
        }
        val view = webView
            ?: return VISIBILITY_GONE
        if (view.width == 0 || view.height == 0) {
            return null
        }
        // Reuses one Rect across layout passes instead of allocating each time.
        visibleRect.setEmpty()
        val shown =
            !(!view.isShown || !view.getGlobalVisibleRect(visibleRect))
        return if (visibilityMode == MODE_VISIBLE) {
            if (shown) VISIBILITY_VISIBLE else VISIBILITY_HIDDEN
        } else if (visibilityMode == MODE_HIDDEN) {
            VISIBILITY_PAUSED
        } else if (visibilityMode == MODE_PAUSED) {
            VISIBILITY_GONE
        } else {
            VISIBILITY_GONE
        }
    }

    /**
     * Puts the error view over the WebView and destroys any earlier helper before replacing it.
     */
    private fun initErrorView() {
        errorView = ErrorView(context)
        if (errorView != null) {
            container!!.addView(errorView!!.getView(), 1, ViewGroup.LayoutParams(MATCH_PARENT,
                MATCH_PARENT))
        }
        if (loadingHelper != null) {
            loadingHelper!!.onDestroy()
        }
        loadingHelper = ErrorViewHelper(errorView, this)
        loadingHelper?.setStatsReporter(pageStats)
    }

    /**
     * Does nothing until a WebView exists, or after recoveryWebView has cleared it. Each load gets
     * its own copy of the common headers, and the reason is stored for later loadIfReady calls.
     */
    override fun loadUrl(loadReason: LoadReason) {
        this.loadReason = loadReason
        val startTime = System.currentTimeMillis()
        if (webView == null) {
            return
        }
        pageStats.loadUrl(url)
        val configManager = LuckyCatConfigManager.getInstance()
        val headers: MutableMap<String, String> = HashMap(configManager.commonHeaders)
        webViewClient?.loadWithParams(webView, url, headers)
        Logger.d(TAG, "load reason ${loadReason.reason} ,load url : $url")
        loadingHelper?.startLoading(webView, url, loadReason.reason)
        val endTime = System.currentTimeMillis()
        Logger.d(TAG, "loadurl cost " + (endTime - startTime))
    }

    /**
     * Flushes any pending init first, because everything below needs the views, WebView and
     * bridge. The bundle style and chrome client are applied before host is stored. The weak
     * holders let bridge handlers reach this page, the activity and the session until detach
     * removes them.
     */
    fun attach(host: PageHost) {
        if (pendingTasks.isNotEmpty()){
            Logger.d(TAG,"attach but not inited, init first")
            pendingTasks.forEach { it.run() }
            pendingTasks.clear()
        }
        pageStats.pageInfo.hostInfo = host.getUrl()
        val bundle = host.getPageArguments()
        if (bundle != null) {
            applyBundle(bundle)
        }
        this.host = host
        contextProviderFactory?.registerWeakHolder(BrowserPage::class.java, this)
        contextProviderFactory?.registerWeakHolder(Activity::class.java,
            host.getActivity())
        contextProviderFactory?.registerWeakHolder(Context::class.java,
            host.getActivity())
        if (host is LuckyCatSession)
            contextProviderFactory?.registerWeakHolder(LuckyCatSession::class.java,
                host)
        // The container goes under the host's other children. If the host returns no container
        // view, the page is not shown.
        host.getContainerView()?.addView(container, 0, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        if (UrlUtils.isTaskPageUrl(url)) {
            // Task pages turn FlagHolder off here. pause turns it back on only for non-task pages,
            // and addScreenAd requests an ad only while it is on.
            FlagHolder.setEnabled(false)
        }
        val view = webView
        if (view != null) {
            JsBridge.sendEvent("luckycatAttach",
                JSONObject(), view,
                object : IJsLoadUrlResult {
                    override fun loadUrlResult(status: Int, value: String) {
                        Logger.d(TAG,
                            "luckycatAttach status: " + status + " value: " + value)
                    }
                })
        }
    }

    /**
     * The bundle_user_webview_title flag is passed straight to the chrome client's setEnabled.
     */
    protected fun applyBundle(bundle: Bundle) {
        val useWebTitle = bundle.getBoolean("bundle_user_webview_title", false)
        applyBundleStyle(bundle)
        initChromeClient(useWebTitle)
    }

    /**
     * The white default only applies when called with a null bundle. With a bundle, a missing key
     * yields null and that setting is skipped. Text zoom is accepted only in 1..100: "80" sets 80,
     * while "150" is ignored and "abc" throws and is swallowed, as is an unparsable color.
     */
    private fun applyBundleStyle(bundle: Bundle?) {
        var webviewBgColor: String? = "#ffffff"
        var webviewTextZoom: String? = ""
        if (bundle != null) {
            webviewBgColor = bundle.getString("webview_bg_color")
            webviewTextZoom = bundle.getString("webview_text_zoom")
        }
        if (!TextUtils.isEmpty(webviewBgColor)) {
            try {
                webView?.setBackgroundColor(Color.parseColor(webviewBgColor))
            } catch (t: Throwable) {
            }
        }
        if (!TextUtils.isEmpty(webviewTextZoom)) {
            try {
                val zoomValue = webviewTextZoom!!.toInt()
                if (zoomValue in 1..100) {
                    webView?.settings?.textZoom = zoomValue
                }
            } catch (t: Throwable) {
            }
        }
    }

    private fun initChromeClient(useWebTitle: Boolean) {
        val webChromeClient = LoadingChromeClient(webView, this)
        webView?.webChromeClient = webChromeClient
        webChromeClient.setEnabled(useWebTitle)
    }

    override fun interceptClose(): Boolean {
        return false
    }

    /**
     * Not-ready pages report an error code and still move to STATUS_PAGE_READY. For ready pages,
     * visibility is reported twice: at once with NONE as the source, and again after 1000 ms with
     * VISIBLE as the source. Both use the value computed at that moment, with undecided treated as
     * gone.
     */
    override fun updatePageState(isReady: Boolean, fcp: Long) {
        Logger.d(TAG, "pageReady")
        this.fcp = fcp
        loadingHelper?.setPageReady(isReady)
        if (isReady) {
            pageStats.onPageReady()
            pageState = PageLoadStatus.STATUS_PAGE_READY
            host?.onPageReady(fcp)
        } else {
            pageStats.onPageError(90100)
            pageState = PageLoadStatus.STATUS_PAGE_READY
        }
        if (isReady) {
            val readyVisibility = computeVisibility() ?: VISIBILITY_GONE
            pageStats.reportVisibility(url, VISIBILITY_NONE, readyVisibility)
            Handler(Looper.getMainLooper()).postDelayed({
                val settledVisibility = computeVisibility() ?: VISIBILITY_GONE
                pageStats.reportVisibility(url, VISIBILITY_VISIBLE, settledVisibility)
            }, 1000)
        }
    }

    /**
     * Reaching 100 percent dismisses the loading view even if no ready signal has come.
     */
    override fun updateProgress(view: WebView?, progress: Int) {
        pageStats.onProgressChanged(webView, progress)
        if (progress >= 100) {
            loadingHelper?.dismissLoadingView("progress_finished")
        }
    }

    override fun showErrorView(view: WebView?, errorCode: Int) {
        pageState = PageLoadStatus.STATUS_PAGE_ERROR
        loadingHelper?.showErrorView(view, errorCode)
    }

    override fun onWebViewPageFinished(view: WebView?, url: String?) {
        loadingHelper?.onPageFinished(view, url)
        pageStats.onPageFinished()
    }

    override fun onWebviewHtmlFinished(view: WebView?) {
        loadingHelper?.onHtmlReady(view)
    }

    override fun onWebViewPageStarted(view: WebView?, url: String?) {
        loadingHelper?.markPageLoading(view, url)
        pageStats.onPageStarted()
    }

    /**
     * An empty or null reason is reported as "unknown_reason". This uses loadingHelper!!, so it
     * needs initErrorView to have run.
     */
    override fun dismissLoading(reason: String?) {
        loadingHelper!!.dismissLoadingView(if (reason.isNullOrEmpty()) "unknown_reason" else reason!!)
    }

    override fun getWebview(): WebView? {
        return webView
    }

    /**
     * The back press is consumed only when the WebView exists, no error or loading view is shown,
     * and the page reported ready. In that case luckycatCloseWebviewListener goes to the page and
     * true is returned so the caller does not close. errorView!! requires initErrorView to have
     * run.
     */
    override fun onBackPressIntercept(): Boolean {
        if (webView != null && !errorView!!.isErrorShowing() && !errorView!!.isLoading() && loadingHelper!!.isPageReady()) {
            JsBridge.sendEvent("luckycatCloseWebviewListener",
                JSONObject(), webView!!)
            return true
        }
        return false
    }

    /**
     * Reloads with the last reason only once all init steps have run; before that, the queued
     * loadUrl step will load.
     */
    fun loadIfReady() {
        if (pendingTasks.isEmpty()) {
            loadUrl(loadReason)
        }
    }

    /**
     * Only resumes the bridge helper, unlike resume, which also resumes the WebView and changes
     * visibilityMode.
     */
    fun onPageVisible() {
        Logger.d(TAG, "onPageVisible")
        jsBridgeHelper?.onResume()
    }

    fun onPageHidden() {
        Logger.d(TAG, "onPageVisible")
        jsBridgeHelper?.onPause()
    }

    val isAttached: Boolean
        get() = host != null

    /**
     * Reverses attach but keeps the WebView, bridge and loaded page for a later attach. Ads are
     * removed, and the banner is allowed again. Clearing host makes updateVisibility and
     * computeVisibility no-ops until the next attach. loadingHelper!! requires init to have run.
     */
    fun detach() {
        contextProviderFactory?.removeProvider(Activity::class.java)
        contextProviderFactory?.removeProvider(LuckyCatSession::class.java)
        contextProviderFactory?.removeProvider(BrowserPage::class.java)
        contextProviderFactory?.removeProvider(Context::class.java)
        val parent = container?.parent as? ViewGroup
        parent?.removeView(container)
        host = null
        bannerAllowed = true
        bannerContainer?.removeAllViews()
        adContainer?.removeAllViews()
        viewMap.clear()
        val view = webView
        if (view != null) {
            JsBridge.sendEvent("luckycatDetach", JSONObject(), view,
                object : IJsLoadUrlResult {
                    override fun loadUrlResult(status: Int, value: String) {
                        Logger.d(
                            TAG,
                            "luckycatDetach status: " + status + " value: " + value
                        )
                    }
                })
        }
        loadingHelper!!.dismissLoadingView("detached")
    }

    /**
     * host is cleared first so visibility updates stop during teardown. The WebView is stopped,
     * has JavaScript disabled, is cleared and destroyed, and is unbound from JsBridgeManager. Then
     * the old bridge, loading helper, checker and app-state listener are released.
     */
    fun destroy() {
        host = null
        contextProviderFactory?.removeAll()
        val webView = this.webView
        if (webView != null) {
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
            JsBridgeManager.unbindWebView(webView)
        }
        oldJsBridge?.onDestroy()
        val parent = container?.parent as? ViewGroup
        parent?.removeView(container)
        if (loadingHelper != null) {
            loadingHelper!!.onDestroy()
        }
        lifecycleTimer!!.stop()
        ActivityTracker.getInstance().removeAppStateListener(this)
    }

    /**
     * Sets hidden mode and recomputes at once, so an attached, measured page reports paused before
     * the activity stops. For non-task pages FlagHolder is turned back on, which lets a later
     * addScreenAd request proceed.
     */
    fun pause() {
        webView?.onPause()
        errorView?.showRecovery()
        jsBridgeHelper!!.onPause()
        oldJsBridge?.onPause()
        visibilityMode = MODE_HIDDEN
        updateVisibility()
        if (!UrlUtils.isTaskPageUrl(
                url
            )
        ) {
            FlagHolder.setEnabled(true)
        }
    }

    /**
     * Sets visible mode without recomputing; the next layout pass or checker tick picks up the
     * change. Any failure from the WebView's onResume is caught and logged.
     */
    fun resume() {
        try {
            webView?.onResume()
        } catch (t: Throwable) {
            Logger.d(TAG, t.message, t)
        }
        errorView?.hideRecovery()
        jsBridgeHelper?.onResume()
        oldJsBridge?.onResume()
        visibilityMode = MODE_VISIBLE
    }

    /**
     * Starts the periodic visibility ticks that onStop, destroy and recoveryWebView stop.
     */
    fun onStart() {
        lifecycleTimer!!.start()
    }

    /**
     * Paused mode makes the final update report gone before the ticks stop.
     */
    fun onStop() {
        visibilityMode = MODE_PAUSED
        if (screenOnScreen) {
            screenAdPending = false
        }
        updateVisibility()
        lifecycleTimer!!.stop()
    }

    /**
     * App-level background and foreground changes are forwarded to the page as JS events.
     */
    override fun onAppBackground() {
        val view = webView
        if (view != null) {
            JsBridge.sendEvent("luckycatAppBackground",
                JSONObject(), view,
                object : IJsLoadUrlResult {
                    override fun loadUrlResult(status: Int, value: String) {
                        Logger.d(TAG,
                            "luckycatAppBackground status: " + status + " value: " + value)
                    }
                })
        }
    }

    override fun onAppForeground() {
        val view = webView
        if (view != null) {
            JsBridge.sendEvent("luckycatAppForeground",
                JSONObject(), view,
                object : IJsLoadUrlResult {
                    override fun loadUrlResult(status: Int, value: String) {
                        Logger.d(TAG,
                            "luckycatAppForeground status: " + status + " value: " + value)
                    }
                })
        }
    }

    /**
     * With the debug switch_app setting, the rit is replaced by a fixed value. Nothing happens
     * while detached or without a rit. "show" adds an ad once per view id, and "destroy" removes
     * it. The listener receives code 1 after the view is added, 3 if building the wrapper throws,
     * 2 on loader error or warning, and 4 when the id is already shown.
     */
    fun renderAd(renderObject: RenderObject, listener: RenderObject.RenderResultListener) {
        val configManager = LuckyCatConfigManager.getInstance()
        val debugDetail = configManager.debugSettings
        if (debugDetail != null) {
            val switchApp = debugDetail["switch_app"]
            if (switchApp == true) {
                renderObject.ad_rit = "950127075"
            }
        }
        val viewId = renderObject.view_id
        val action = renderObject.action
        val adRit = renderObject.ad_rit
        val activity = host?.getActivity() ?: return
        if (renderObject.ad_rit == null) {
            return
        }
        if (action == "show") {
            if (!viewMap.containsKey(viewId)) {
                val adLoader = AdLoaderRegistry.getAdLoader(adRit) ?: run {
                    Logger.e(TAG,"ad_rit = null")
                    return
                }
                // Bounds destructure in the order height, width, x, y.
                val (height, width, x, y) = renderObject.bounds
                val corners: List<Number> = renderObject.corners
                val adKey = AdKey(renderObject.ad_rit!!, width, height)
                val extraMap = HashMap<String, String>()

                val extraUserData = configManager.extraUserData
                extraUserData?.let { extraMap.putAll(it) }
                // Each request gets a fresh random jf_req_id plus the device id, on top of any
                // configured extra user data.
                val uuid = UUID.randomUUID().toString()
                extraMap["jf_req_id"] = uuid
                extraMap["media_did"] = LuckyCatConfigManager.getInstance().deviceId
                adDismissed = false
                // Whether the loader was ready before showAd is passed along as the cache-hit flag
                // in results and events.
                val isHitCache = adLoader.isReady()
                val t = SystemClock.elapsedRealtime()
                adLoader.showAd(activity, adKey, extraMap, object : ViewEventListener {
                    override fun bindView(adView: View) {
                        if (adDismissed) {
                            adDismissed = false
                            return
                        }
                        try {
                            val childLayout = FrameLayout(context)
                            // The wrapper takes the requested width, wraps its height, and sits at
                            // x, y inside the ad container.
                            val layoutParams = FrameLayout.LayoutParams(width.toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
                            childLayout.x = x
                            childLayout.y = y
                            childLayout.layoutParams = layoutParams
                            val gradientDrawable = context.getDrawable(R.drawable.luckycat_shape_web_render_view) as GradientDrawable
                            // Each of the four corner values fills both the x and y radius of one
                            // corner, in GradientDrawable order: top-left, top-right,
                            // bottom-right, bottom-left. Fewer than four values throw here and
                            // produce result 3.
                            val dis = floatArrayOf(
                                corners[0].toFloat(),
                                corners[0].toFloat(),
                                corners[1].toFloat(),
                                corners[1].toFloat(),
                                corners[2].toFloat(),
                                corners[2].toFloat(),
                                corners[3].toFloat(),
                                corners[3].toFloat()
                            )
                            // A 5 dp top and bottom padding sits inside the rounded background
                            // around the ad.
                            val edgeCloseOffset = UIUtils.dip2Px(context, 5f).toInt()
                            gradientDrawable.cornerRadii = dis
                            childLayout.background = gradientDrawable
                            childLayout.setPadding(0, edgeCloseOffset, 0, edgeCloseOffset)
                            childLayout.addView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                            adContainer!!.addView(childLayout)
                            viewMap[viewId] = childLayout
                            listener.result(viewId, action, 1, isHitCache)
                        } catch (t: Throwable) {
                            listener.result(viewId, action, 3, isHitCache)
                        }
                    }

                    // The duration is measured from just before showAd was called.
                    override fun onShow() {
                        EventReporter2.reportEvent("express_ad_show", Pair("task_name", viewId),
                            Pair("duration", SystemClock.elapsedRealtime() - t),
                            Pair("rit", adKey.codeId), Pair("code", 0),
                            Pair("hit_cache", if (isHitCache) 1 else 0))
                    }

                    // A dislike from the ad removes it as if JS had asked, but reports the action
                    // as "dislike".
                    override fun onDismiss() {
                        dismissAd(viewId,"dislike",listener)
                        EventReporter2.reportEvent("express_ad_close",Pair("task_name", viewId))
                    }

                    override fun onComplete() {
                        EventReporter2.reportEvent("express_ad_click",Pair("task_name", viewId))
                    }

                    override fun onError(code: Int, msg: String?) {
                        listener.result(viewId, action, 2, isHitCache, code, msg ?: "")
                    }

                    override fun onWarning(code: Int, msg: String?) {
                        listener.result(viewId, action, 2, isHitCache, code, msg ?: "")
                    }
                })
            } else {
                listener.result(viewId, action, 4, false)
            }
        } else if (action == "destroy") {
            dismissAd(viewId,action,listener)
        }
    }

    /**
     * Removes the view if present; otherwise it flags the pending show to be dropped when its view
     * arrives. Either way the listener gets code 1.
     */
    private fun dismissAd(viewId: String, action: String, listener: RenderObject.RenderResultListener) {
        if (viewMap.containsKey(viewId)) {
            adContainer!!.removeView(viewMap[viewId])
            viewMap.remove(viewId)
        } else {
            adDismissed = true
            Logger.d(TAG, "Reward dialog already dismiss, skip add ad view.")
        }
        listener.result(viewId, action, 1, false)

    }

    /**
     * Skips when a banner already rendered this attach, when one is showing, or when detached. The
     * scene is the URL path only, so the query is dropped: "/task?x=1" gives "/task".
     */
    private fun addBannerAd() {
        Logger.i(TAG, "addBannerAd start")
        if (!bannerAllowed) {
            Logger.d(TAG, "addBannerAd show before")
            return
        }
        if (bannerContainer!!.childCount > 0) {
            Logger.d(TAG, "addBannerAd showing")
            return
        }
        val activity = host?.getActivity()
        if (activity == null) {
            Logger.w(TAG,"has not been attached, no activity context")
            return
        }
        val callback  = object:IBannerAdCallback {
            override fun onRenderSuccess(view: View) {
                Logger.i(TAG, "addBannerAd success")
                bannerContainer!!.removeAllViews()
                val layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.gravity = Gravity.BOTTOM
                bannerContainer!!.addView(view, layoutParams)
                bannerAllowed = false
            }

            override fun onFail(code: Int, msg: String) {
                Logger.e(TAG, "addBannerAd fail$code $msg")
            }

            // A disliked banner is removed, but bannerAllowed stays false, so no new banner is
            // requested until detach.
            override fun onDislikeSelect() {
                bannerContainer?.removeAllViews()
            }
        }
        val scene = Uri.parse(url).path
        AdManager.loadBannerAd(activity, callback, scene)
    }

    /**
     * Skips while a screen ad is showing or when detached. FlagHolder must be on, and it is turned
     * off before the request, so each time it is turned on allows one request. host!! holds
     * because the activity check above passed.
     */
    private fun addScreenAd() {
        Logger.i(TAG, "addScreenAd start")
        if (screenOnScreen) {
            Logger.i(TAG, "addScreenAd isOnScreen fail")
            return
        }
        val activity = host?.getActivity()
        if (activity == null) {
            Logger.w(TAG,"has not been attached, no activity context")
            return
        }
        if (FlagHolder.isEnabled()) {
            FlagHolder.setEnabled(false)
            val callback = object:PushListener{
                override fun onShowRequested() {
                    Logger.i(TAG, "addScreenAd success")
                }

                override fun onError(code: Int, msg: String) {
                    Logger.e(TAG, "addScreenAd fail$code $msg")
                }

                override fun onShow() {
                    Logger.i(TAG, "addScreenAd onAdShow")
                    screenOnScreen = true
                }

                override fun onClose() {
                    Logger.i(TAG, "addScreenAd onAdClose")
                    screenOnScreen = false
                }
            }
            val scene = Uri.parse(url).path
            AdManager.loadScreenAd(activity, host!!,callback,scene)
        } else {
            Logger.i(TAG, "addScreenAd getIsFromSubBrowser fail")
        }
    }

    /**
     * Destroys and drops the WebView so later loadUrl calls do nothing, marks the page gone, stops
     * the ticks and lets the precreate pool resize.
     */
    override fun recoveryWebView() {
        val webView = this.webView
        if (webView != null) {
            webView.destroy()
            container?.removeView(webView)
        }
        this.webView = null
        pageState = PageLoadStatus.STATUS_GONE
        lifecycleTimer!!.stop()
        WebViewPrecreatePool.resizePool()
    }

    /**
     * Forwards each checker tick to the page while the page is still reachable, and ignores ticks
     * after it has been collected.
     */
    class PageRefCallback(val pageRef: WeakReference<BrowserPage>) : VisibilityChecker.VisibilityCallback {
        override fun onVisibilityCheck() {
            pageRef.get()?.updateVisibility()
        }
    }

    /**
     * VISIBILITY_NONE appears only as the source of the first visibility report in
     * updatePageState.
     */
    companion object {
        const val TAG = "LuckycatBrowserPage"
        private const val VISIBILITY_VISIBLE = 1
        private const val VISIBILITY_HIDDEN = 2
        private const val VISIBILITY_PAUSED = 3
        private const val VISIBILITY_GONE = 4
        private const val VISIBILITY_NONE = 0
        protected const val MODE_VISIBLE = 1
        protected const val MODE_HIDDEN = 2
        private const val MODE_PAUSED = 3
    }
}
