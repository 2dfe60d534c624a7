/*
 * Fetches the popup list from the server and marks a popup message as read. loadPopupList and
 * reportPopup each hand a Runnable to TaskExecutor. The list task makes the request and picks the
 * entry of type newUserRedpack. It then posts a dispatch Runnable to mainHandler, so
 * RedPopupListener.onResult runs on the main looper. A bad response, a nonzero error code, no
 * matching entry and a match each build a different RedPopupModel, while the report task only logs
 * its outcome.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

object RedPopupApi {
    private const val LOG_TAG = "RedPopupApi"
    private const val POPUP_LIST_PATH = "/reward/customer/popup/list"
    private const val READ_MESSAGE_PATH = "/luckycat/open/v1/message/read"
    /**
     * Bound to the main looper, so each posted dispatch, and with it each listener callback, runs
     * on the main thread whatever thread the task ran on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The task writes scene=taskSDK into urlParams, so the caller's map is changed once the task
     * runs.
     */
    fun loadPopupList(urlParams: MutableMap<String, String>, callback: RedPopupListener) {
        TaskExecutor.execute(PopupListTask(urlParams, callback))
    }

    /**
     * There is no callback; the outcome is only logged by PopupReportTask.
     */
    fun reportPopup(urlParams: Map<String, String>, key: String) {
        TaskExecutor.execute(PopupReportTask(key, urlParams))
    }

    private class PopupListTask(
        private val urlParams: MutableMap<String, String>,
        private val listener: RedPopupListener
    ) : Runnable {

        override fun run() {
            // Set before the URL is built so it is part of the query; it overwrites any scene
            // entry the caller supplied.
            urlParams["scene"] = "taskSDK"
            val response = LuckyCatConfigManager.getInstance().get(
                20480,
                UrlUtils.appendParams(LuckyCatConfigManager.getInstance().host + POPUP_LIST_PATH, urlParams)
            )
            // Null when there is no response, when its content is empty or not valid JSON, or when
            // it lacks code or message; all of these are handled alike below.
            val json = response
                ?.takeIf { it.content.isNotEmpty() }
                ?.let { try { JSONObject(it.content) } catch (e: JSONException) { null } }
                ?.takeIf { it.has("code") && it.has("message") }
            // Any invalid response gives the listener RedPopupModel(90002) and is reported as -1
            // with "unknown".
            if (json == null) {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        listener.onResult(RedPopupModel(90002))
                    }
                })
                RedPacketReporter.reportPopupResult(-1, "unknown")
                return
            }
            val errNo = ResponseUtils.getIntErrorCode(json)
            ResponseUtils.getMessage(json)
            val data = json.optJSONObject("data")
            // A nonzero error code skips data entirely, and only the code reaches the listener.
            if (errNo != 0) {
                mainHandler.post(PopupErrorDispatch(errNo, this))
                RedPacketReporter.reportPopupResult(-1, "unknown")
                return
            }
            var found: JSONObject? = null
            if (data != null) {
                val popupList = data.optJSONArray("popup_list")
                if (popupList != null) {
                    // Every entry is scanned with no break, so if several have type
                    // "newUserRedpack", the last one wins. An entry that is not a JSONObject is
                    // skipped.
                    for (i in 0 until popupList.length()) {
                        val item = popupList.optJSONObject(i) ?: continue
                        if (item.optString("type") == "newUserRedpack") {
                            found = item
                        }
                    }
                }
            }
            // Holds the is_pop flag. It stays false when no entry matched, and the dispatch reads
            // element only when it runs, after it was set here.
            val pop = Ref.BooleanRef()
            pop.element = false
            if (found != null) {
                // info is a JSON object stored as a string inside the entry, so it is parsed a
                // second time here.
                val info = JSONObject(found.optString("info"))
                pop.element = info.optBoolean("is_pop")
                // Inverted: needLogin is true when is_post_login is false or absent.
                val needLogin = !info.optBoolean("is_post_login")
                val isRetain = info.optBoolean("is_retain")
                val retainTag = info.optString("retain_tag") ?: ""
                val dialogKey = info.optString("key") ?: ""
                val popJson = info.optJSONObject("pop")
                // Falls back to 8 both when pop is missing and when it has no amount; open_type
                // below falls back to 1 in the same way.
                val amount = if (popJson != null) popJson.optInt("amount", 8) else 8
                val displayTitle = popJson?.optString("display_title") ?: ""
                val displayUnit = popJson?.optString("display_unit") ?: ""
                val displayTag = popJson?.optString("display_tag") ?: ""
                val openIconUrl = popJson?.optString("display_open_icon_url") ?: ""
                val openType = info.optInt("open_type", 1)
                val actionUrl = info.optString("action_url") ?: ""
                val toastText = info.optString("toast_text") ?: ""
                mainHandler.post(
                    PopupResultDispatch(
                        amount, needLogin, displayTitle, displayUnit, displayTag,
                        openIconUrl, dialogKey, isRetain, retainTag, openType,
                        actionUrl, toastText, pop, errNo, this
                    )
                )
            } else {
                // A success with no newUserRedpack entry still reaches the listener, with errNo 0
                // and pop false, and is reported as result 0.
                mainHandler.post(PopupEmptyDispatch(errNo, pop, this))
                RedPacketReporter.reportPopupResult(0, "")
            }
        }

        /**
         * Carries the parsed fields to the main thread and passes them by position to
         * RedPopupModel; forceDisplay is the shared is_pop flag.
         */
        private class PopupResultDispatch(
            private val amount: Int,
            private val needLogin: Boolean,
            private val displayTitle: String,
            private val displayUnit: String,
            private val displayTag: String,
            private val openIconUrl: String,
            private val dialogKey: String,
            private val isRetain: Boolean,
            private val retainTag: String,
            private val openType: Int,
            private val actionUrl: String,
            private val toastText: String,
            private val forceDisplay: Ref.BooleanRef,
            private val errNo: Int,
            private val task: PopupListTask
        ) : Runnable {
            override fun run() {
                task.listener.onResult(
                    RedPopupModel(
                        errNo, forceDisplay.element, amount, needLogin, displayTitle,
                        displayUnit, displayTag, openIconUrl, dialogKey, isRetain,
                        retainTag, openType, actionUrl, toastText
                    )
                )
            }
        }

        /**
         * Used for a success with no matching popup, where forceDisplay's element is still false.
         */
        private class PopupEmptyDispatch(
            private val errNo: Int,
            private val forceDisplay: Ref.BooleanRef,
            private val task: PopupListTask
        ) : Runnable {
            override fun run() {
                task.listener.onResult(RedPopupModel(errNo, forceDisplay.element))
            }
        }

        /**
         * Passes only the nonzero server error code.
         */
        private class PopupErrorDispatch(
            private val errNo: Int,
            private val task: PopupListTask
        ) : Runnable {
            override fun run() {
                task.listener.onResult(RedPopupModel(errNo))
            }
        }
    }

    /**
     * Posts a body holding only the given key; unlike PopupListTask, it leaves urlParams as it is.
     */
    private class PopupReportTask(
        private val key: String,
        private val urlParams: Map<String, String>
    ) : Runnable {

        override fun run() {
            val body = JSONObject()
            body.put("key", key)
            val response = LuckyCatConfigManager.getInstance().post(
                20480,
                UrlUtils.appendParams(LuckyCatConfigManager.getInstance().host + READ_MESSAGE_PATH, urlParams),
                body
            )
            // A missing, empty, unparsable or data-less response is dropped without a log.
            // Otherwise data.success is logged, and it is false when data is not an object.
            val result = response
                ?.takeIf { it.content.isNotEmpty() }
                ?.let { try { JSONObject(it.content) } catch (e: JSONException) { null } }
                ?.takeIf { it.has("data") }
            if (result != null) {
                val success = result.optJSONObject("data")?.optBoolean("success") ?: false
                Logger.d(LOG_TAG, "popup report success? $success")
            }
        }
    }
}
