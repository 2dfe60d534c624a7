/*
 * Fetches the treasure task result: requestTreasureTask hands a runnable to TaskExecutor, which
 * posts an empty JSON body to the host plus the task path, checks the response and parses it into
 * a TreasureDetail and a CommonDoneModel. Every outcome, success or failure, is posted to the main
 * looper before the callback runs, so callers receive results on the main thread.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object TreasureTaskApi {

    private val mainHandler = Handler(Looper.getMainLooper())
    private const val taskPath = "/luckycat/open/v1/task/done/treasure_task"

    fun requestTreasureTask(callback: TreasureTaskCallback) {
        TaskExecutor.execute(TreasureTaskRequest(callback))
    }

    private class TreasureTaskRequest(private val callback: TreasureTaskCallback) : Runnable {

        override fun run() {
            val netResponse = LuckyCatConfigManager.getInstance()
                .post(20480, LuckyCatConfigManager.getInstance().host + taskPath, JSONObject())
            // A missing or empty body, unparseable JSON and an envelope without err_no or err_tips
            // all map to code -1 with "unknown".
            if (netResponse == null || netResponse.content.isEmpty()) {
                mainHandler.post { callback.onError(-1, "unknown") }
                return
            }
            val jsonData = try {
                JSONObject(netResponse.content)
            } catch (e: JSONException) {
                mainHandler.post { callback.onError(-1, "unknown") }
                return
            }
            if (!jsonData.has("err_no") || !jsonData.has("err_tips")) {
                mainHandler.post { callback.onError(-1, "unknown") }
                return
            }
            val errNo = jsonData.optInt("err_no")
            val errTips = jsonData.optString("err_tips")
            // A non-zero server code is passed through with its tips; a missing data object after
            // that yields -2.
            if (errNo != 0) {
                mainHandler.post { callback.onError(errNo, errTips) }
                return
            }
            val data = jsonData.optJSONObject("data")
            if (data == null) {
                mainHandler.post { callback.onError(-2, "data empty") }
                return
            }

            val rewardType = data.optString("reward_type")
            val rewardAmount = data.optInt("reward_amount")
            val isAd = data.optBoolean("is_ad")
            val ad = data.optJSONObject("ad")
            // When the ad object is absent the amount defaults to 100, rit to 0 and the strings to
            // empty; when it is present, missing keys fall back to optInt's 0 and optString's
            // empty string.
            val adAmount = ad?.optInt("amount") ?: 100
            val adRit = ad?.optInt("rit") ?: 0
            val adTaskKey = ad?.optString("ad_task_key") ?: ""
            val displayBtn = ad?.optString("display_btn") ?: ""
            val displayTag = ad?.optString("display_tag") ?: ""
            val displayTitleFirst = data.optString("display_title_first") ?: ""
            val displayTitleSecond = data.optString("display_title_second") ?: ""
            val treasureDetail = data.optJSONObject("treasure_detail")
            // Without a treasure_detail object both times are 0; the keys are read with capital
            // letters.
            val curTime = treasureDetail?.optLong("CurTime") ?: 0L
            val nextTime = treasureDetail?.optLong("NextTime") ?: 0L

            mainHandler.post {
                callback.onSuccess(
                    TreasureDetail(curTime = curTime, nextTime = nextTime),
                    CommonDoneModel(
                        0,
                        "success",
                        rewardType,
                        rewardAmount,
                        isAd,
                        adAmount,
                        adRit,
                        adTaskKey,
                        displayBtn,
                        displayTag,
                        displayTitleFirst,
                        displayTitleSecond
                    )
                )
            }
        }
    }
}
