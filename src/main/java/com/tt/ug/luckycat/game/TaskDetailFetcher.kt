/*
 * Fetches a task's detail by posting its task_key to the task detail path, and hands the outcome
 * to a ResultCallback on the main thread. fetchDetail queues a FetchDetailTask. That task parses
 * the response and posts exactly one of three outcomes through the main-looper handler: the data
 * object, the server's err_no and err_tips, or a 90002 data_empty failure.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

/**
 * 任务详情请求
 */
object TaskDetailFetcher {

    private const val TASK_DETAIL_PATH = "/luckycat/open/v1/task/detail"

    /**
     * This handler is bound to the main looper, so every callback from FetchDetailTask, success or
     * failure, runs on the main thread.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    fun fetchDetail(taskKey: String, callback: ResultCallback) {
        TaskRunner.execute(FetchDetailTask(taskKey, callback))
    }

    /**
     * 获取任务详情
     */
    private class FetchDetailTask(private val taskKey: String, private val callback: ResultCallback) : Runnable {
        override fun run() {
            val reqJso = JSONObject()
            reqJso.put("task_key", taskKey)
            // The URL is the configured host followed by TASK_DETAIL_PATH, and the body is
            // {"task_key": taskKey}.
            val resp = LuckyCatConfigManager.getInstance().post(20480, "${LuckyCatConfigManager.getInstance().host}$TASK_DETAIL_PATH", reqJso)
            if (resp == null) {
                // Each failure path posts once and returns, so the callback fires once per run.
                mainHandler.post { callback.onFail(90002, "data_empty") }
                return
            }
            resp.let {
                // An empty body, a null response or a missing err_no/err_tips pair reports a
                // failure to the callback.
                if (it.content.isEmpty()) {
                    mainHandler.post { callback.onFail(90002, "data_empty") }
                    return
                }
                // The JSONObject constructor throws on a body that is not valid JSON; that case
                // is reported as a failure to the callback.
                val resContent = try {
                    JSONObject(it.content)
                } catch (e: JSONException) {
                    mainHandler.post { callback.onFail(90002, "data_empty") }
                    return
                }
                if (resContent.has("err_no") && resContent.has("err_tips")) {
                    // err_no 0 still fails as 90002 data_empty when data is missing or not an
                    // object. Any other err_no, such as {"err_no":10001,"err_tips":"busy"}, gives
                    // onFail(10001, "busy").
                    if (resContent.optInt("err_no") == 0) {
                        val data = resContent.optJSONObject("data")
                        data?.let {
                            mainHandler.post(DeliverDetailTask(data, this))
                        } ?: mainHandler.post { callback.onFail(90002, "data_empty") }
                    } else {
                        mainHandler.post(DeliverErrorTask(resContent, this))
                    }
                } else {
                    mainHandler.post { callback.onFail(90002, "data_empty") }
                }
            }
        }

        /**
         * This class is nested rather than inner, so it keeps the FetchDetailTask explicitly in
         * order to reach its callback.
         */
        class DeliverErrorTask(private val res: JSONObject, private val fetch: FetchDetailTask) : Runnable {
            override fun run() {
                fetch.callback.onFail(res.optInt("err_no"), res.optString("err_tips"))
            }
        }

        class DeliverDetailTask(private val data: JSONObject, private val fetch: FetchDetailTask) : Runnable {
            override fun run() {
                fetch.callback.onSuccess(data)
            }
        }

    }

}
