/*
 * Fetches the popup message for a scene and reports a message key as read. Each call runs as a
 * background task through TaskRunner, and its result comes back through a Callback. loadPopups
 * runs ListMessageTask, which sends a GET to the list endpoint and turns the first popup into a
 * PushEntity. markRead runs ReadMessageTask, which sends a POST with the key. Both tasks post
 * their callbacks through the shared mainHandler, so callers are called on the main looper.
 */
package com.tt.ug.luckycat.game

import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object MessageManager {
    private const val MESSAGE_LIST_PATH = "/luckycat/open/v1/message/list"
    private const val MESSAGE_READ_PATH = "/luckycat/open/v1/message/read"

    /**
     * Bound to the main looper, so every onSuccess and onError posted here runs on the UI thread,
     * whichever thread TaskRunner uses.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    interface Callback<T> {
        fun onSuccess(result: T?)
        fun onError(errNo: Int, errTips: String)
    }

    /**
     * onSuccess receives null when the response holds no popups, so callers must handle a null
     * entity as "nothing to show".
     */
    fun loadPopups(scene: String, callback: Callback<PushEntity>) {
        TaskRunner.execute(ListMessageTask(scene, callback))
    }

    /**
     * A successful read always delivers onSuccess(null); the result carries no payload.
     */
    fun markRead(key: String, callback: Callback<Any>) {
        TaskRunner.execute(ReadMessageTask(key, callback))
    }

    private class ReadMessageTask(
        private val key: String,
        private val callback: Callback<Any>
    ) : Runnable {

        override fun run() {
            val params = JSONObject().apply {
                put("key", key)
            }
            val res = LuckyCatConfigManager.getInstance().post(
                20480,
                LuckyCatConfigManager.getInstance().host + MESSAGE_READ_PATH, params
            )
            if (res != null && res.content.isNotEmpty()) {
                // Malformed JSON is reported through onError with 90003.
                val respData = try {
                    JSONObject(res.content)
                } catch (e: JSONException) {
                    mainHandler.post {
                        callback.onError(90003, "")
                    }
                    return
                }
                if (respData.has("data")) {
                    val data = respData.optJSONObject("data")
                    // A missing "data" object or a missing "success" key both count as false, so
                    // either one leads to onError 90003.
                    val success = data?.optBoolean("success") ?: false
                    if (success) {
                        mainHandler.post {
                            callback.onSuccess(null)
                        }
                        return
                    } else {
                        mainHandler.post {
                            callback.onError(90003, "")
                        }
                        return
                    }
                }
            }
        }
    }

    private class ListMessageTask(
        private val scene: String,
        val callback: Callback<PushEntity>
    ) :
        Runnable {

        override fun run() {
            try {
                // The Uri builder encodes scene as a query parameter, so scene "home" becomes host
                // + path + "?scene=home".
                val url = Uri.parse(
                    LuckyCatConfigManager.getInstance().host + MESSAGE_LIST_PATH
                ).buildUpon()
                    .appendQueryParameter("scene", scene)
                    .toString()
                val res = LuckyCatConfigManager.getInstance().executeGet(url, null)
                // A null, unsuccessful or blank response is reported as 90001, which is distinct
                // from the 90003 used for parse failures.
                if (res?.isSuccess == true && res.content.isNotBlank()) {
                    val respData = JSONObject(res.content)
                    val data = respData.optJSONObject("data")
                    if (data != null) {
                        val popupList = data.optJSONArray("popup_list")
                        // A missing or empty popup_list is not an error: it is delivered as
                        // onSuccess(null) through DeliverEmptyRunnable.
                        if (popupList != null && popupList.length() > 0) {
                            // 只取了数据的第一条
                            val popup = popupList.get(0)

                            // Missing string fields become "" and missing ints become 0 through
                            // the opt getters. If "info" itself is absent, optJSONObject returns
                            // null, the call throws, and the catch below reports 90003.
                            val pushEntity = PushEntity(
                                (popup as JSONObject).optString("key"),
                                popup.optJSONObject("info").optInt("delay"),
                                popup.optJSONObject("info").optInt("show_time"),
                                popup.optJSONObject("info").optString("title"),
                                popup.optJSONObject("info").optString("content"),
                                popup.optJSONObject("info").optString("btn"),
                                popup.optJSONObject("info").optString("schema"),
                                popup.optJSONObject("info").optString("icon_url")
                            )
                            mainHandler.post(DeliverPopupRunnable(pushEntity, data, this))
                        } else {
                            mainHandler.post(DeliverEmptyRunnable(data, this))
                        }
                    } else {
                        mainHandler.post(Runnable {
                            callback.onError(90001, "")
                        })
                    }
                } else {
                    mainHandler.post {
                        callback.onError(90001, "")
                    }
                }
            } catch (t: Throwable) {
                mainHandler.post {
                    callback.onError(90003, "")
                }
            }
        }

        /**
         * Posted to mainHandler, so the parsed entity is handed to the task's callback on the main
         * thread.
         */
        private class DeliverPopupRunnable(
            val entity: PushEntity,
            val data: JSONObject,
            private val task: ListMessageTask
        ) :
            Runnable {
            override fun run() {
                task.callback.onSuccess(entity)
            }
        }

        /**
         * Used when "data" exists but holds no popups; the callback gets onSuccess(null) on the
         * main thread.
         */
        private class DeliverEmptyRunnable(
            val data: JSONObject,
            private val task: ListMessageTask
        ) :
            Runnable {
            override fun run() {
                task.callback.onSuccess(null)
            }
        }

    }


}
