/*
 * Sends a reward claim as a POST to the configured host plus the reward path, then reports the
 * outcome through a callback. getReward wraps the request, a converter and the callback in a
 * RewardTask and submits it to ThreadPlus. The task builds the JSON body, checks the reply, and
 * has the converter turn the data object into the caller's type. Every outcome is posted through
 * the main-looper handler, so callbacks run on the main thread.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import com.bytedance.ug.sdk.luckycat.utils.thread.ThreadPlus
import org.json.JSONObject

object RewardManager {

    @JvmStatic
    private fun reset() {
    }

    fun <T> getReward(request: GetRewardRequest, parser: RewardConverter<T>, callback: ResultCallback3<T>) {
        Logger.d(tag, "getReward $request")
        //push task
        val task: RewardTask<T> = RewardTask(
                request = request,
                parser = parser, callback = callback
        )
        ThreadPlus.submitRunnable(task)
    }


    private val rewardPath = "/reward/customer/task/get_reward"

    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    private val tag = "GetRewardApiV2"

    private class RewardTask<T>(
        private val request: GetRewardRequest,
        private val parser: RewardConverter<T>,
        private val callback: ResultCallback3<T>
    ) : Runnable {
        override fun run() {
            try {
                  // When rewardExt is supplied, task_key and is_sub_rit are written into the
                  // caller's own object, not into a copy.
                  val rewardExt = request.rewardExt ?: JSONObject()
                rewardExt.put("task_key", request.taskKey)
                rewardExt.put("is_sub_rit", request.is_sub_rit)
                val configManager = LuckyCatConfigManager.getInstance()
                val response = configManager.post(
                    20480, UrlUtils.appendParams(
                        configManager.host + rewardPath, request.urlParams
                    ), rewardExt
                )
                if (response == null || response.content.isEmpty()) {
                    mainHandler.post { callback.onFail(90002, null) }
                    return
                }
                val jsonObject = JSONObject(response.content)
                // A reply body that lacks either code or message is treated like an empty reply
                // and fails with code 90002.
                if (!jsonObject.has("code") || !jsonObject.has("message")) {
                    mainHandler.post { callback.onFail(90002, null) }
                    return
                }
                val errCode = ResponseUtils.getIntErrorCode(jsonObject)
                val errTips = ResponseUtils.getMessage(jsonObject)
                Logger.d(tag, "errCode = $errCode, errTips = $errTips")
                if (errCode == 0) {
                    val data = jsonObject.optJSONObject("data")
                    Logger.d(tag, "data is \n$data")
                    if (data != null) {
                        val entity = parser.parse(data)
                        mainHandler.post { callback.onSuccess(entity) }
                    } else {
                        // A zero error code with no data object fails with code 90005 and an empty
                        // message, and the converter is not called.
                        mainHandler.post { callback.onFail(90005, "") }
                    }
                } else {
                    mainHandler.post { callback.onFail(errCode, errTips) }
                }
            } catch (e: Throwable) {
                // Network, JSON and converter exceptions all end here as code 90003, so the task
                // never rethrows.
                mainHandler.post { callback.onFail(90003, null) }
            }
        }
    }
}
