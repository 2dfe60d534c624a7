/*
 * Completes the "newbie_redpack" task by asking RewardManager for its reward and turning the
 * returned data into a RedPacketModel. doneTask builds a GetRewardRequest from the caller's URL
 * parameters. It hands RewardManager a RedDoneParser for the data object and a RedDoneCallback
 * that wraps the caller's callback. The wrapper forwards successes unchanged and turns failure
 * code 10009 into a success carrying a fixed placeholder model, so the caller sees a result with
 * status 10009 rather than an error.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import org.json.JSONObject

/**
 * 完成红包任务
 */
internal object RedDoneApi {

    private val TAG = "RedDoneApi"

    /**
     *  触发红包
     */
    private val REWARD_PATH = "/reward/customer/task/get_reward"

    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * This method only assembles the request, parser and callback. Sending the request, parsing
     * and delivering the result are left to RewardManager.
     */
    fun doneTask(urlParams: Map<String, String>, callback: ResultCallback3<RedPacketModel>) {
        RewardManager.getReward(
            GetRewardRequest(
                taskKey = "newbie_redpack",
                urlParams = urlParams
            ),
            RedDoneParser(),
            RedDoneCallback(callback)
        )
    }

    internal class RedDoneCallback(private val callback: ResultCallback3<RedPacketModel>) :
        ResultCallback3<RedPacketModel> {
        override fun onSuccess(result: RedPacketModel) {
            callback.onSuccess(result)
        }

        override fun onFail(code: Int, msg: String?) {
            // Code 10009 is delivered through onSuccess with status 10009, zero amounts, take-cash
            // type 1 and a fixed first-title string. Every other code reaches the caller's onFail
            // unchanged, along with its message.
            if (code == 10009) {
                callback.onSuccess(
                    RedPacketModel(
                        10009,
                        "",
                        "",
                        0,
                        0,
                        0,
                        "",
                        "",
                        "",
                        "恭喜发财",
                        "",
                        "",
                        0,
                        "",
                        0,
                        1,
                        0
                    )
                )
            } else {
                callback.onFail(code, msg)
            }
        }

    }

    internal class RedDoneParser : RewardConverter<RedPacketModel> {
        /**
         * A parsed reward always has status 0 and msg "". Only the 10009 path in RedDoneCallback
         * produces a nonzero status.
         */
        override fun parse(data: JSONObject): RedPacketModel {
            val status = 0
            val msg = ""
            val reward = data.optJSONObject("reward")
            val rewardType = reward?.optString("type") ?: ""
            val rewardAmount = data.optJSONObject("reward")?.optInt("amount") ?: 0

            // The default of 100 applies only when task_done_popup itself is missing. A popup that
            // has no amount key gives 0 from optInt. A null rit becomes 0.
            val adtaskPopAmount = data.optJSONObject("task_done_popup")?.optInt("amount") ?: 100
            val adTaskPopRit = ResponseUtils.getRit(data.optJSONObject("task_done_popup")) ?: 0
            val adTaskKey = data.optJSONObject("task_done_popup")?.optString("ad_task_key")

            // Declared as var because a non-empty withdraw title below replaces the tips and
            // clears the title.
            var adTaskTips = data.optJSONObject("task_done_popup")?.optString("display_btn") ?: ""

            var adTaskTitle =
                data.optJSONObject("task_done_popup")?.optString("display_tag") ?: ""

            val adTaskTitleFirst = data.optJSONObject("task_done_popup")?.optString(
                "display_title_first"
            )
                ?: ""
            val adTaskTitleSecond = data.optJSONObject("task_done_popup")?.optString(
                "display_title_second"
            )
                ?: ""
            val redPackInfo = data.optJSONObject("redpack");
            val withDraw = redPackInfo?.optJSONObject("withdraw")


            val redPacketTitle = withDraw?.optString("display_title") ?: "";
            var adBtnTips = withDraw?.optString("display_btn") ?: "";
            // When redpack.withdraw.display_title is non-empty, it becomes the tips text and the
            // display_tag title is emptied. Otherwise the tips stay as task_done_popup's
            // display_btn and the title stays as its display_tag.
            if (redPacketTitle.isNotEmpty()) {
                adTaskTips = redPacketTitle;
                adTaskTitle = "";
            }


            var preTaskKey = "";
            var preTaskAmount = 0;
            var afterTaskKey = ""
            var afterTaskAmount = 0;


            // Only the first two entries are read: index 0 fills the pre-task key and amount, and
            // index 1 fills the after-task ones. Later entries are looped over but ignored. A
            // non-object entry leaves that pair at "" and 0.
            val taskCashList = data.optJSONObject("redpack")?.optJSONArray("take_cash_list");
            if (taskCashList != null) {
                Logger.d(TAG, "take_cash_list: $taskCashList")
                taskCashList.run {
                    for (i in 0 until length()) {
                        when (i) {
                            0 -> {
                                val taskCashFirst = taskCashList.optJSONObject(0);
                                if (taskCashFirst != null) {
                                    preTaskKey = taskCashFirst.optString("task_key");
                                    preTaskAmount = taskCashFirst.optInt("cash_amount");
                                }
                            }
                            1 -> {
                                val taskCashSecond = taskCashList.optJSONObject(1);
                                if (taskCashSecond != null) {
                                    afterTaskKey = taskCashSecond.optString("task_key");
                                    afterTaskAmount = taskCashSecond.optInt("cash_amount");
                                }
                            }
                        }
                    }
                }
            }

            // Defaults to 1 both when redpack is missing and when it lacks the take_cash_type key.
            val taskCashType =
                data.optJSONObject("redpack")?.optInt("take_cash_type", 1) ?: 1;

            // This rit comes from the withdraw object and is kept apart from adTaskPopRit, which
            // is read from task_done_popup.
            val adTaskRit = ResponseUtils.getRit(withDraw) ?: 0

            val adTaskKeyStr = adTaskKey ?: "";


            // Arguments are positional, so their order must match RedPacketModel's parameters.
            // adBtnTips is withdraw's display_btn and is not the same value as adTaskTips.
            return RedPacketModel(
                status,
                msg,
                rewardType,
                rewardAmount,
                adtaskPopAmount,
                adTaskPopRit,
                adTaskKeyStr,
                adTaskTips,
                adTaskTitle,
                adTaskTitleFirst,
                adBtnTips,
                preTaskKey,
                preTaskAmount,
                afterTaskKey,
                afterTaskAmount,
                taskCashType,
                adTaskRit
            )
        }
    }
}
