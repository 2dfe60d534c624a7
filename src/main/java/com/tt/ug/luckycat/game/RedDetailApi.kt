/*
 * Fetches the details of the "newbie_redpack" task and delivers them to a RedPopupCallback on the
 * main thread. requestDetail submits a DetailTask to ThreadPlus. The task builds the URL from
 * LuckyCatConfigManager's host, performs the GET, checks the JSON envelope and searches the tasks
 * array for the matching entry. Every outcome is posted through the shared main-looper handler as
 * one of three things: a bare onFail(90002, "") for transport, parse or envelope problems; a
 * FailCallbackTask when the task is absent; or a SuccessCallbackTask carrying the fields read from
 * server_extra and its pop object.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import com.bytedance.ug.sdk.luckycat.utils.thread.ThreadPlus
import org.json.JSONException
import org.json.JSONObject

internal object RedDetailApi {

    private val TAG = "RedDetailApi"

    /**
     *  查询任务详情
     */
    private val DETAIL_PATH = "/reward/customer/tasks/detail"

    /**
     * Bound to the main looper, so every callback runs on the main thread, whether it reports
     * success or failure, even though DetailTask runs in the pool.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())


    /**
     * Returns at once. The callback fires later, exactly once, through the handler.
     */
    fun requestDetail(callback: RedPopupCallback) {
        ThreadPlus.submitRunnable(DetailTask(callback))
    }

    /**
     * Runs off the main thread because get performs a blocking network call.
     */
    class DetailTask(private val callback: RedPopupCallback) : Runnable {
        override fun run() {
            val configManager = LuckyCatConfigManager.getInstance()
            val url = configManager.host + DETAIL_PATH
            val taskKeys = "newbie_redpack"
            val attachParams = HashMap<String, String>()
            attachParams["task_keys"] = taskKeys

            val finalUrl = UrlUtils.appendParams(url, attachParams)
            val response =
                configManager.get(20480, finalUrl)

            // A null response and an empty body are both reported as 90002 with an empty message,
            // the same as a parse or envelope failure, so the caller cannot tell these cases
            // apart.
            if (response == null || response.content.isEmpty()) {
                handler.post {
                    callback.onFail(90002, "")
                }
                return
            }

            // JSONObject throws JSONException on a body that is not valid JSON; that case is
            // reported as 90002.
            val json = try {
                JSONObject(response.content)
            } catch (e: JSONException) {
                handler.post {
                    callback.onFail(90002, "")
                }
                return
            }

            // Both keys must be present before the code is read. A body lacking either one is
            // treated as malformed.
            if (!json.has("code") || !json.has("message")) {
                handler.post {
                    callback.onFail(90002, "")
                }
                return
            }

            val code = ResponseUtils.getIntErrorCode(json)
            val message = ResponseUtils.getMessage(json)
            val data = json.optJSONObject("data")

            // Any nonzero code is reported as 90002 with an empty message, not as the server's own
            // code and message.
            if (code != 0) {
                handler.post {
                    callback.onFail(90002, "")
                }
                return
            }
            // If several entries carry task_key "newbie_redpack", each match overwrites the last,
            // so the final one wins. Entries that are not objects give null and fail the
            // comparison.
            var redTask: JSONObject? = null
            val tasks = data?.optJSONArray("tasks")
            tasks?.let {
                for (i in 0 until tasks.length()) {
                    val task = tasks.optJSONObject(i)
                    if (task?.optString("task_key") == "newbie_redpack") {
                        redTask = task
                    }
                }
            }

            // Code is 0 at this point, so the caller receives onFail(0, message), with a null
            // message turned into "".
            if (redTask == null) {
                handler.post(FailCallbackTask(callback, code, message))
                return
            }
            val serverExtra = redTask!!.optJSONObject("server_extra")
            val needPop = serverExtra?.optBoolean("is_pop") ?: false;
            // needPreLogin is the inverse of is_post_login, so a server_extra without that key
            // gives true. A missing server_extra gives false, while needRetain defaults to true in
            // that case.
            val needPreLogin = serverExtra?.let { !it.optBoolean("is_post_login") } ?: false;
            val needRetain = serverExtra?.optBoolean("is_retain") ?: true;
            val retainTitle = serverExtra?.optString("retain_tag") ?: "";
            val taskKey = serverExtra?.optString("key") ?: "";


            val popInfo = serverExtra?.optJSONObject("pop")
            // The amount falls back to 8 both when pop is missing and when pop has no amount key.
            val taskTotalCash = popInfo?.optInt("amount", 8) ?: 8
            val taskTitle = popInfo?.optString("display_title") ?: ""
            val displayUnit = popInfo?.optString("display_unit") ?: ""
            val displayTag = popInfo?.optString("display_tag") ?: ""
            val displayOpenIcon = popInfo?.optString("display_open_icon_url") ?: ""


            handler.post(
                SuccessCallbackTask(
                    callback = callback,
                    needPop,
                    taskTotalCash,
                    needPreLogin,
                    taskTitle,
                    displayUnit,
                    displayTag,
                    displayOpenIcon,
                    taskKey,
                    needRetain,
                    retainTitle,
                    code
                )
            )
        }


        /**
         * Carries the parsed fields to the main thread. run builds the RedPopupModel there and
         * passes code first, although code is the last parameter here.
         */
        private class SuccessCallbackTask(
            private val callback: RedPopupCallback,
            private val needPop: Boolean, private val taskTotalCash: Int,
            private val needPreLogin: Boolean,
            private val taskTitle: String,
            private val displayUnit: String,
            private val displayTag: String,
            private val displayOpenIcon: String,
            private val taskKey: String,
            private val needRetain: Boolean,
            private val retainTitle: String,
            private val code: Int
        ) : Runnable {

            override fun run() {
                callback.onSuccess(
                    RedPopupModel(
                        code,
                        needPop,
                        taskTotalCash,
                        needPreLogin,
                        taskTitle,
                        displayUnit,
                        displayTag,
                        displayOpenIcon,
                        taskKey,
                        needRetain,
                        retainTitle
                    )
                )
            }
        }

        /**
         * Used only for the missing-task case; it passes the server's code and message straight
         * through.
         */
        private class FailCallbackTask(
            private val callback: RedPopupCallback,
            private val code: Int,
            private val msg: String?
        ) : Runnable {
            override fun run() {
                callback.onFail(code, msg ?: "")
            }

        }
    }
}
