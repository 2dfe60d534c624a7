/*
 * Fetches the treasure detail endpoint and reports the outcome to a TreasureTaskCallback on the
 * main thread. requestDetail hands a DetailRequestRunnable to TaskRunner. That runnable performs
 * the request, parses the JSON reply and posts exactly one success or error runnable to the shared
 * main-looper handler. Callers therefore never receive the callback on the worker that did the
 * network work.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object TreasureDetailRequester {
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Every path through run() ends in exactly one post to mainHandler, so the callback fires once
     * per request.
     */
    private class DetailRequestRunnable(private val callback: TreasureTaskCallback) : Runnable {
        // Reaches the callback through the enclosing request instance, so the callback is only
        // touched on the main thread.
        private class DetailSuccessRunnable(private val curTime: Long,
                                            private val nextTime: Long,
                                            private val request: DetailRequestRunnable) : Runnable {
            override fun run() {
                request.callback.onSuccess(TreasureDetail(curTime, nextTime), CommonDoneModel())
            }
        }

        // Forwards the server's own err_no and err_tips unchanged when err_no is non-zero.
        private class DetailErrorRunnable(private val code: Int,
                                          private val tips: String,
                                          private val request: DetailRequestRunnable) : Runnable {
            override fun run() {
                request.callback.onError(code, tips)
            }
        }

        // Blocking network call, so it must run off the main thread; 20480 is passed to get
        // unchanged.
        override fun run() {
            // The URL is the configured host followed by DETAIL_PATH; a null result or empty
            // content falls through to the -1 error below.
            val result =
                LuckyCatConfigManager.getInstance().get(20480, StringBuilder().run {
                    append(LuckyCatConfigManager.getInstance().host).append(DETAIL_PATH)
                    toString()
                })

            if (result != null) {
                if (result.content.isNotEmpty()) {
                    // Malformed JSON yields null here and falls through to the -1 error.
                    val jsonResp = (try { JSONObject(result.content) } catch (e: JSONException) { null })
                        ?.takeIf { it.has("err_no") && it.has("err_tips") }

                    if (jsonResp != null) {
                        val code = jsonResp.optInt("err_no")
                        val tips = jsonResp.optString("err_tips")
                        if (code == 0) {
                            val data = jsonResp.optJSONObject("data")
                            if (data != null) {
                                // optLong returns 0 for a missing key, so the elvis only covers a
                                // missing treasure_detail object. For example, a reply with
                                // data.treasure_detail {"CurTime":100,"NextTime":160} yields
                                // TreasureDetail(100, 160).
                                val curTime = data.optJSONObject("treasure_detail")?.optLong("CurTime") ?: 0
                                val nextTime = data.optJSONObject("treasure_detail")?.optLong("NextTime") ?: 0
                                mainHandler.post(DetailSuccessRunnable(curTime, nextTime, this))
                            } else {
                                // err_no 0 without a data object is reported as -2 rather than as
                                // success.
                                mainHandler.post(object : Runnable {
                                    override fun run() {
                                        callback.onError(-2, "data empty")
                                    }
                                })
                            }
                        } else {
                            mainHandler.post(DetailErrorRunnable(code, tips, this))
                        }
                        // Returning here keeps the -1 fallback from also being posted after a
                        // server-decided outcome.
                        return
                    }
                }
            }

            // Reached for a null result, empty content, unparseable JSON, or a reply missing
            // err_no or err_tips.
            mainHandler.post(object : Runnable {
                override fun run() {
                    callback.onError(-1, "unknown")
                }
            })
        }
    }

    private const val DETAIL_PATH = "/luckycat/open/v1/task/treasure_detail"

    /**
     * Returns immediately; the outcome arrives later through callback on the main thread.
     */
    fun requestDetail(callback: TreasureTaskCallback) {
        TaskRunner.execute(DetailRequestRunnable(callback))
    }
}
