/*
 * Submits a sign-in completion and turns the reward response into a SigninDetailModel for a
 * SignInDoneListener. submitSignIn wraps the caller's params in a GetRewardRequest for the sign_in
 * task. It hands that request to RewardManager together with SigninDoneParser, which converts the
 * response data, and SigninDoneCallback, which forwards the outcome. A null model reaches the
 * listener as error 90005 with an empty message, and failures keep the code and message passed to
 * onFail. The parser reads sign_in_detail, task_done_popup and task_strategy straight from the
 * data object instead of searching a tasks array as SigninDetailApi does.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Submits the sign-in completion through RewardManager and maps the result to SigninDetailModel.
 */
object SigninDoneApi {

    private const val TAG: String = "SigninDoneApi"
    private const val SIGN_IN_DONE_PATH = "/luckycat/open/v1/task/done/sign_in"

    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * params may be null and is passed into the request unchanged.
     */
    fun submitSignIn(params: JSONObject?, listener: SignInDoneListener) {
        val request = GetRewardRequest("sign_in", params)

        val parser: SigninDoneParser = SigninDoneParser()
        val callback: SigninDoneCallback = SigninDoneCallback(listener)

        RewardManager.getReward(request, parser, callback)
    }


    /**
     * api 回调
     */
    class SigninDoneCallback(private val listener: SignInDoneListener) :
        ResultCallback3<SigninDetailModel?> {
        /**
         * A null model is reported as error 90005 with an empty message and never reaches onDone.
         */
        override fun onSuccess(rst: SigninDetailModel?) {
            if (rst != null) {
                listener.onDone(rst)
            } else {
                listener.onDoneError(
                    90005,
                    ""
                )
            }
        }

        /**
         * Forwards the failure unchanged; this class adds no thread switch of its own.
         */
        override fun onFail(errorCode: Int, errMsg: String?) {
            listener.onDoneError(errorCode, errMsg)
        }
    }

    /**
     * 解析 response.data 数据
     */
    class SigninDoneParser : RewardConverter<SigninDetailModel?> {
        /**
         * Hands the data object straight to parseDetail; a null from it, once passed to onSuccess,
         * becomes error 90005.
         */
        override fun parse(data: JSONObject): SigninDetailModel? {
            return parseDetail(data)
        }
    }

    private fun parseWindowConf(root: JSONObject): TaskShowPopup? {
        root.has("window_conf")
        return null
    }

    private fun parseTaskDonePopup(root: JSONObject): TaskDonePopup? {
        if (root.has("task_done_popup")) {
            val subJson = root.optJSONObject("task_done_popup")
            if (subJson != null) {
                val adTaskKey: String = subJson.optString("ad_task_key")
                val adRit: String = ResponseUtils.getRit(subJson)?.toString() ?: ""
                val btnText: String = subJson.optString("display_btn")
                val titleFirst: String = subJson.optString("display_title_first")
                val titleSecond: String = subJson.optString("display_title_second")
                val titleThird: String = subJson.optString("display_title_third")
                return TaskDonePopup(
                    adTaskKey,
                    adRit,
                    btnText,
                    titleFirst,
                    titleSecond,
                    titleThird
                )
            }
        }
        return null
    }

    /**
     * Returns null unless data has both sign_in_detail and task_done_popup, and also when a step
     * throws, such as a day_rewards element that is not a JSON object.
     */
    private fun parseDetail(data: JSONObject): SigninDetailModel? {
        try {
            if (data.has("sign_in_detail") && data.has("task_done_popup")) {
                // Same mapping as the detail API: no task_strategy keeps SigninTypeFirst, and type
                // 1 gives SigninTypeThird. Type 0 gives SigninTypeSecond, and so does a missing
                // type, because optInt defaults to 0.
                var signinType: SigninDetailModel.SigninType = SigninDetailModel.SigninType.SigninTypeFirst

                val task_strategy: JSONObject? = data.optJSONObject("task_strategy")
                if (task_strategy != null) {
                    val type: Int = task_strategy.optInt("type")
                    when (type) {
                        0 -> signinType = SigninDetailModel.SigninType.SigninTypeSecond
                        1 -> signinType = SigninDetailModel.SigninType.SigninTypeThird
                        else -> {}
                    }
                }

                val rewardList: MutableList<DayReward> = ArrayList()
                val signJson: JSONObject? = data.optJSONObject("sign_in_detail")
                // Falls back to 1 only when sign_in_detail is not an object; an object lacking
                // today_day yields 0.
                val todayDay: Int = signJson?.optInt("today_day") ?: 1
                val isTodayCompleted: Boolean =
                    signJson?.optBoolean("is_today_completed") ?: false

                val rewardArray: JSONArray? = signJson?.optJSONArray("day_rewards")
                if (rewardArray != null) {
                    for (index in 0 until rewardArray.length()) {
                        val rewardJson: JSONObject = rewardArray.get(index) as JSONObject
                        val rewardAmount: Int = rewardJson.optInt("reward_amount")
                        val rewardType = rewardJson.optString("reward_type")
                        val reward = DayReward(rewardAmount, rewardType)
                        rewardList.add(reward)
                    }
                }

                // 解析 task_done_popup 数据
                val popJson: JSONObject? = data.optJSONObject("task_done_popup")
                val adTaskKey: String = popJson?.optString("ad_task_key") ?: ""
                val adRit: String = ResponseUtils.getRit(popJson)?.toString() ?: ""
                val rewardType: String = popJson?.optString("reward_type") ?: ""
                val amount: Int = popJson?.optInt("amount") ?: 0
                val btnText: String = popJson?.optString("display_btn") ?: ""
                val titleFirst: String = popJson?.optString("display_title_first") ?: ""
                val titleSecond: String = popJson?.optString("display_title_second") ?: ""
                val titleThird: String = popJson?.optString("display_title_third") ?: ""
                val taskPopup = TaskPopup(
                    adRit,
                    adTaskKey,
                    rewardType,
                    amount,
                    btnText,
                    titleFirst,
                    titleSecond,
                    titleThird
                )
                // Built with five arguments, so unlike SigninDetailApi no radical model is taken
                // from task_strategy here.
                return SigninDetailModel(isTodayCompleted, rewardList, todayDay, signinType, taskPopup)
            }
        } catch (t: Throwable) {
            // Only logged; the caller receives the null returned below.
            Logger.d(TAG, "parse error", t)
        }
        return null
    }
}
