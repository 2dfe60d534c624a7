/*
 * Keeps per-page pools of preloaded BrowserPage objects, keyed by page id. init stores the config,
 * and in the main process with preload not disabled, posts a task once settings allow
 * prerendering, otherwise it waits on a settings listener. The task runs on the main looper and
 * adds a one-shot idle handler, which fills each configured id's pool to cacheSize through
 * pageProvider and calls prepareLoad on each page. obtainCache takes pages out of a pool and
 * recycleCache puts pages back, both bounded by the same config.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.MessageQueue
import android.os.SystemClock
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Web 页面预渲染缓存管理
 */
object PreRenderManager {
    private const val TAG = "PreRenderManager"

    /**
     * 预渲染缓存配置
     */
    private lateinit var mConfig: PreRenderConfig

    /**
     * Webview缓存池
     */
    private val cacheMap: MutableMap<Int/*page id*/, MutableList<BrowserPage>> = HashMap()

    private val thread: HandlerThread = HandlerThread("luckycat-prerender-thread")

    private val handler: Handler

    /**
     * Runs on first access to the object; the thread must be started first, because getLooper
     * returns null for an unstarted HandlerThread.
     */
    init {
        thread.start()
        handler = Handler(thread.looper)
    }

    /**
     * Needs init to have stored a config first, otherwise it logs and returns. Unlike init, it
     * does not check the process or the dev preload-disabled flag.
     */
    fun preRender() {
        if (!this::mConfig.isInitialized) {
            Logger.e(TAG, "初始化未完成，不可调用预渲染")
            return
        }
        if (SettingsManager.isPrerenderEnabled) {
            postPrerenderTask()
        } else {
            // The listener stays registered until settings report prerender enabled; it then posts
            // once and removes itself.
            SettingsManager.addListener(PrerenderRetryListener())
        }
    }

    class PrerenderRetryListener : ActionCallback {
        override fun onAction() {
            if (SettingsManager.isPrerenderEnabled) {
                postPrerenderTask()
                SettingsManager.removeListener(this)
            }
        }
    }

    /**
     * The config is stored before any early return, so obtainCache and recycleCache can use it
     * even in a non-main process.
     */
    fun init(config: PreRenderConfig) {
        mConfig = config
        if (!ProcessUtils.isMainProcess(LuckyCatConfigManager.getInstance().getContext())) {
            return
        }
        if (LuckyCatConfigManager.getInstance().isWebviewPreloadDisabled) {
            Logger.d(TAG, "webview preload disabled by dev")
            return
        }
        if (SettingsManager.isPrerenderEnabled) {
            postPrerenderTask()
        } else {
            SettingsManager.addListener(PrerenderReadyListener())
        }
    }

    class PrerenderReadyListener : ActionCallback {
        override fun onAction() {
            if (SettingsManager.isPrerenderEnabled) {
                postPrerenderTask()
                SettingsManager.removeListener(this)
            }
        }
    }

    /**
     * Posted to the main looper; page creation is deferred to an idle handler so it runs only when
     * the main queue has no pending messages.
     */
    object PrerenderIdleTask : Runnable {
        override fun run() {
            Logger.d(TAG, "main thread? " + (Looper.myLooper() == Looper.getMainLooper()))
            Logger.d(TAG, "doPrerenderWhenIdle in main thread")
            Looper.myQueue().addIdleHandler(PrerenderIdleHandler)
        }

        object PrerenderIdleHandler : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                Logger.d(TAG, "doPrerender main thread? " + (Looper.myLooper() == Looper.getMainLooper()))
                // Tops each configured page up to cacheSize: with a limit of 3 and 1 cached page,
                // up to 2 more are obtained. A null from the pool is skipped, so a page can end
                // below the limit.
                for (id in mConfig.pagePaths) {
                    val cacheCount = cacheMap[id]?.size ?: 0
                    if (cacheCount < mConfig.cacheSize) {
                        // 补足到缓存上限
                        for (i in 1..mConfig.cacheSize - cacheCount) {
                            val page = mConfig.pageProvider.getPage(id)
                            if (page != null) {
                                Logger.d(TAG, "cache provided, page: $id")
                                // The first page for an id creates its list; later pages append to
                                // it.
                                cacheMap[id]?.add(page) ?: run {
                                    cacheMap[id] = mutableListOf(page)
                                }
                                val start = SystemClock.elapsedRealtime()
                                // prepareLoad runs on the main thread, and its duration is logged.
                                page.prepareLoad(LoadReason.PRE_LOAD)
                                Logger.d(TAG, "cache inited, cost = ${SystemClock.elapsedRealtime() - start}")
                            }
                        }
                    } else {
                        Logger.d(TAG, "cache enough")
                    }
                }
                // Returning false removes the idle handler after this single run.
                return false
            }
        }
    }

    /**
     * Posts to the main looper whatever thread calls it.
     */
    private fun postPrerenderTask() {
        Logger.d(TAG, "main thread? " + (Looper.myLooper() == Looper.getMainLooper()))
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(PrerenderIdleTask)
    }

    /**
     * Removes and returns the oldest pooled page; returns null if the id has no list or an empty
     * list.
     */
    fun obtainCache(pageId: Int): BrowserPage? {
        Logger.d(TAG, "require cache, page: $pageId")
        val cache = cacheMap[pageId]?.firstOrNull()
        if (cache != null) {
            cacheMap[pageId]?.remove(cache)
            Logger.d(TAG, "cache consumed, page: $pageId")
        }
        return cache
    }

    /**
     * Returns false when preload is off, the id is not configured, or the pool is already at
     * cacheSize; the page is kept only on true.
     */
    fun recycleCache(pageId: Int, page: BrowserPage): Boolean {
        Logger.d(TAG, "cache try recycle, page: $pageId")
        if (LuckyCatConfigManager.getInstance().isWebviewPreloadDisabled) {
            Logger.d(TAG, "not recycle, dev disabled")
            return false
        }
        // Reads mConfig, so calling this before init throws UninitializedPropertyAccessException.
        if (pageId in mConfig.pagePaths) {
            val cacheCount = cacheMap[pageId]?.size ?: 0
            if (cacheCount < mConfig.cacheSize) {
                Logger.d(TAG, "cache recycled, page: $pageId")
                // Creates the list on first use, then appends the page.
                cacheMap[pageId] = (cacheMap[pageId] ?: run {
                    mutableListOf<BrowserPage>()
                }).apply { add(page) }
                return true
            }
        } else {
            Logger.d(TAG, "page not config, page: $pageId")
        }

        return false
    }

}
