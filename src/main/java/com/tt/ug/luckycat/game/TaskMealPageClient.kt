/*
 * Fetches the task meal page status and reports it to a TaskStatusCallback on the main thread.
 * fetchMealPage hands a MealPageRequest to TaskRunner. Its run method calls the config manager's
 * get, parses the JSON reply, and posts either onStatus or onError through mainHandler.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object TaskMealPageClient {
    private const val MEAL_PAGE_PATH = "/luckycat/open/v1/task/meal/page"
    /**
     * Bound to the main looper, so every callback posted here runs on the main thread.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    class StatusRunnable(private val status: String, private val request: MealPageRequest) : Runnable {
        override fun run() {
            request.callback.onStatus(status)
        }
    }

    class ErrorRunnable(private val code: Int, private val msg: String, private val request: MealPageRequest) : Runnable {
        override fun run() {
            request.callback.onError(code, msg)
        }
    }

    class MealPageRequest(val callback: TaskStatusCallback) : Runnable {
        override fun run() {
            val nr = LuckyCatConfigManager.getInstance().get(
                20480,
                LuckyCatConfigManager.getInstance().getHost() + MEAL_PAGE_PATH
            )
            // A null or empty reply, a reply that is not JSON, and a reply without both err_no and
            // err_tips all end in onError(-1, "unknown").
            if (nr != null && nr.content.length > 0) {
                val json = try {
                    JSONObject(nr.content)
                } catch (e: JSONException) {
                    mainHandler.post(Runnable { callback.onError(-1, "unknown") })
                    return
                }
                if (json.has("err_no") && json.has("err_tips")) {
                    val errNo = json.optInt("err_no")
                    val errTips = json.optString("err_tips")
                    // Success requires err_no to be 0. For example,
                    // {"err_no":0,"err_tips":"","data":{"status":"ready"}} leads to
                    // onStatus("ready"), while a reply with err_no 0 but no data object gives
                    // onError(-2, "data empty").
                    if (0 == errNo) {
                        val datas = json.optJSONObject("data")
                        if (null != datas) {
                            val status = datas.optString("status")
                            mainHandler.post(StatusRunnable(status, this))
                        } else {
                            mainHandler.post(Runnable { callback.onError(-2, "data empty") })
                        }
                    } else {
                        // A nonzero err_no is passed through as the error code, with err_tips as
                        // the message.
                        mainHandler.post(ErrorRunnable(errNo, errTips, this))
                    }
                } else {
                    mainHandler.post(Runnable { callback.onError(-1, "unknown") })
                }
            } else {
                mainHandler.post(Runnable { callback.onError(-1, "unknown") })
            }
        }
    }

    fun fetchMealPage(callback: TaskStatusCallback) {
        TaskRunner.execute(MealPageRequest(callback))
    }
}
