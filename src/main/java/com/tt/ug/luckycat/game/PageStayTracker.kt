/*
 * Tracks when a page opens, finishes loading and starts being viewed, and logs three analytics
 * events through LuckyCatConfigManager, each merged with caller-supplied common params. The host
 * sets pageAttached, openTime and finishTime and calls startStayTimer; the finish and stay reports
 * read these timestamps. stayReported limits the stay report to once per timer start, and
 * finishReported limits the finish report to once per tracker.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

/**
 * 页面停留时间追踪器
 */
class PageStayTracker {
    companion object {
        private const val STAY_DURATION_EVENT = "pangrowth_luckycat_stay_duration"
        private const val OPEN_PAGE_START_EVENT = "luckycat_open_page_start"
        private const val OPEN_PAGE_FINISH_EVENT = "luckycat_open_page_finish"
        const val BrowserPageEvent = "BrowserPageEvent"
    }

    var stayStartTime: Long = 0
    var stayReported = false

    /** 页面是否 attach */
    var pageAttached: Boolean = false
    /** 页面打开时刻 */
    var openTime: Long = 0
    /** 页面加载完成时刻 */
    var finishTime: Long = 0
    var finishReported = false

    /**
     * 开始计时
     */
    fun startStayTimer() {
        stayStartTime = System.currentTimeMillis()
        // Clears the flag so that each new timer can be reported once more by reportStayDuration.
        stayReported = false
    }

    /**
     * 上报 luckycat_open_page_start 事件。
     */
    fun reportOpenPageStart(commonParams: JSONObject) {
        val params = JSONObject().apply {
            put("page_status", if (pageAttached) 1 else 0)
            // Common params are written after page_status, so a "page_status" key in commonParams
            // overwrites the computed value.
            for (key in commonParams.keys()) {
                put(key, commonParams.get(key))
            }
        }
        LuckyCatConfigManager.getInstance().logAppEvent(OPEN_PAGE_START_EVENT, params)
    }

    /**
     * 上报 luckycat_open_page_finish 事件。
     * 以第一次为准。
     */
    fun reportOpenPageFinish(commonParams: JSONObject) {
        // All three timestamps must be positive, so the report waits until they are set; an early
        // return leaves finishReported false, and a later call can still report.
        if (openTime <= 0 || finishTime <= 0 || stayStartTime <= 0) return
        if (finishReported) return

        // 0 means the page is not attached, 1 means loading finished after opening, and 2 means
        // finishTime is at or before openTime.
        val pageStatus = when {
            !pageAttached -> 0
            finishTime > openTime -> 1
            else -> 2
        }
        // The larger of the two offsets from openTime is used: open 1000, stay start 1500 and
        // finish 1200 give max(500, 200) = 500.
        val duration = maxOf(stayStartTime - openTime, finishTime - openTime)

        val params = JSONObject().apply {
            put("page_status", pageStatus)
            put("duration", duration)
            for (key in commonParams.keys()) {
                put(key, commonParams.get(key))
            }
        }
        LuckyCatConfigManager.getInstance().logAppEvent(OPEN_PAGE_FINISH_EVENT, params)
        finishReported = true
    }

    /**
     * 上报停留时长，每次计时只上报一次
     */
    fun reportStayDuration(commonParams: JSONObject) {
        if (stayReported) return
        // The flag is set before logging, so a failing log call is not retried for this timer.
        stayReported = true

        val stayDuration = System.currentTimeMillis() - stayStartTime

        val params = JSONObject().apply {
            put("duration", stayDuration)
            // This is a second clock read, so it can be a few milliseconds later than the end
            // point used for the duration.
            put("timestamp", System.currentTimeMillis())
            for (key in commonParams.keys()) {
                put(key, commonParams.get(key))
            }
        }

        LuckyCatConfigManager.getInstance().logAppEvent(STAY_DURATION_EVENT, params)
    }
}
