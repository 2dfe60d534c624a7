/*
 * Fetches the sign-in task detail from the reward service and reports it to a SignInDetailListener
 * on the main thread. fetchDetail hands a TaskDetailFetcher to TaskExecutor. The fetcher builds
 * the request URL from the configured host, performs the GET, checks the response envelope and
 * passes its data object to parseDetail. Each outcome is posted through the shared main-looper
 * handler in one of three forms: a DeliverResultTask, a DeliverErrorTask carrying the server's
 * code and message, or a -100 "response illegal" error. parseDetail picks the task whose task_key
 * is sign_in and builds the SigninDetailModel from its server_extra.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.ResponseUtils
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SigninDetailApi {

    private const val TAG: String = "SigninDetailApi"
    private const val TASK_DETAIL_PATH = "/reward/customer/tasks/detail"

    /**
     * Bound to the main looper, so every listener callback posted below runs on the main thread,
     * whichever thread the fetcher itself runs on.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns at once; the outcome reaches the listener later, through a runnable posted on
     * mainHandler.
     */
    fun fetchDetail(listener: SignInDetailListener) {
        TaskExecutor.execute(TaskDetailFetcher(listener))
    }

    private class TaskDetailFetcher(private val listener: SignInDetailListener) : Runnable {

        override fun run() {
            // The final request is the host plus this path, with task_keys=sign_in appended as a
            // query parameter by UrlUtils.appendParams.
            val url: String? = LuckyCatConfigManager.getInstance().host + TASK_DETAIL_PATH
            val parameters: MutableMap<String?, String?> =
                HashMap<String?, String?>()
            parameters["task_keys"] = "sign_in"
            // 20480 is passed through as the first argument of get unchanged.
            val response: NetResponse? = LuckyCatConfigManager.getInstance().get(
                20480,
                UrlUtils.appendParams(url, parameters)
            )
            // A null response or an empty body skips the whole block and ends at the -100 error
            // posted at the end of run.
            if (response != null && response.content.length > 0) {
                // Malformed JSON is treated as an empty object, so it reaches the -100 error
                // below.
                val root = try { JSONObject(response.content) } catch (e: JSONException) { JSONObject() }
                // The envelope counts only when both code and message are present; otherwise
                // control falls through to the final -100 error.
                if (root.has("code") && root.has("message")) {
                    val errorCode: Int = ResponseUtils.getIntErrorCode(root)
                    val errorMsg: String? = ResponseUtils.getMessage(root)

                    // Only code 0 is success, and any other code is forwarded unchanged with the
                    // server's message. A success whose data is missing, is not an object, or is
                    // rejected by parseDetail is reported as -100.
                    if (errorCode == 0) {
                        val data: JSONObject? = root.optJSONObject("data")
                        if (data != null) {
                            val model = parseDetail(data)
                            if (model != null) {
                                mainHandler.post(DeliverResultTask(model, this))
                            } else {
                                mainHandler.post(Runnable {
                                    listener.onDetailError(
                                        -100,
                                        "response illegal"
                                    )
                                })
                            }
                        } else {
                            mainHandler.post(Runnable {
                                listener.onDetailError(
                                    -100,
                                    "response illegal"
                                )
                            })
                        }
                    } else {
                        mainHandler.post(DeliverErrorTask(errorCode, errorMsg, this))
                    }
                    // Returning here keeps the final -100 post from firing as a second callback
                    // after a result or server error has already been posted.
                    return
                }
            }
            mainHandler.post(Runnable {
                listener.onDetailError(
                    -100,
                    "response illegal"
                )
            })
        }

        /**
         * Carries the server code and message to the main thread; it holds the fetcher only to
         * reach that fetcher's listener.
         */
        private class DeliverErrorTask(
            private val mCode: Int,
            mMsg: String?,
            private val fetcher: TaskDetailFetcher
        ) : Runnable {
            private val mMsg: String?

            init {
                this.mMsg = mMsg
            }

            override fun run() {
                fetcher.listener.onDetailError(mCode, mMsg)
            }
        }

        /**
         * Hands a parsed model to onDetailLoaded once the main looper runs it.
         */
        private class DeliverResultTask(
            private val model: SigninDetailModel,
            private val fetcher: TaskDetailFetcher
        ) : Runnable {
            override fun run() {
                fetcher.listener.onDetailLoaded(model)
            }
        }
    }

    private fun parseWindowConf(root: JSONObject): TaskShowPopup? {
        root.has("window_conf")
        return null
    }

    private fun parseTaskDonePopup(root: JSONObject): TaskDonePopup? {
        if (root.has("task_done_popup")) {
            val showConf = root.optJSONObject("task_show_conf")
            if (showConf != null) {
                val subJson = showConf.optJSONObject("task_done_popup")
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
        }
        return null
    }

    /**
     * Returns null, which the caller reports as -100, in three cases: no sign_in task exists,
     * server_extra lacks sign_in_detail or task_done_popup, or a step throws. A throw happens, for
     * example, when an element of tasks or day_rewards is not a JSON object and the cast fails.
     */
    private fun parseDetail(data: JSONObject): SigninDetailModel? {
        try {
            var taskData: JSONObject? = null // 任务数据
            val taskArray: JSONArray? = data.optJSONArray("tasks")
            if (taskArray != null) {
                for (index in 0 until taskArray.length()) {
                    val taskJson: JSONObject = taskArray.get(index) as JSONObject
                    val taskKey: String = taskJson.optString("task_key")
                    // The loop never breaks, so if several tasks carry task_key sign_in, the last
                    // one wins.
                    if (taskKey == "sign_in") {
                        taskData = taskJson
                    }
                }
            }
            if (taskData == null) {
                return null
            }

            val serverJson: JSONObject? = taskData.optJSONObject("server_extra")
            if (serverJson != null && serverJson.has("sign_in_detail") && serverJson.has("task_done_popup")) {
                // Mapping: no task_strategy object keeps SigninTypeFirst, type 0 gives
                // SigninTypeSecond, 1 gives SigninTypeThird, and any other value keeps
                // SigninTypeFirst. optInt returns 0 for a missing key, so a task_strategy object
                // with no type yields SigninTypeSecond.
                var signinType: SigninDetailModel.SigninType = SigninDetailModel.SigninType.SigninTypeFirst

                val task_strategy: JSONObject? = serverJson.optJSONObject("task_strategy")
                if (task_strategy != null) {
                    val type: Int = task_strategy.optInt("type")
                    when (type) {
                        0 -> signinType = SigninDetailModel.SigninType.SigninTypeSecond
                        1 -> signinType = SigninDetailModel.SigninType.SigninTypeThird
                        else -> {}
                    }
                }


                val rewardList: MutableList<DayReward> = ArrayList()
                val signJson: JSONObject? = serverJson.optJSONObject("sign_in_detail")
                // Falls back to 1 only when sign_in_detail is not a JSON object; an object without
                // today_day gives 0 through optInt.
                val todayDay: Int = signJson?.optInt("today_day") ?: 1
                val isTodayCompleted: Boolean =
                    signJson?.optBoolean("is_today_completed") ?: false

                // One DayReward is added per array element, in server order; a missing amount
                // becomes 0 and a missing type an empty string.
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
                val popJson: JSONObject? = serverJson.optJSONObject("task_done_popup")
                // Every popup field falls back to an empty string or 0, so a task_done_popup that
                // is not an object still yields a TaskPopup.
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

                // The radical dialog (SigninTypeSecond) reads its texts and ad slot from task_strategy.
                val radicalModel = SigninRadicalModel(
                    ResponseUtils.getRit(task_strategy) ?: 0,
                    task_strategy?.optString("ad_task_key") ?: "",
                    task_strategy?.optString("amount") ?: "",
                    task_strategy?.optString("display_btn") ?: "",
                    task_strategy?.optString("display_top") ?: "",
                    task_strategy?.optString("display_middle") ?: "",
                    task_strategy?.optString("reward_type") ?: "",
                    task_strategy?.optString("display_bottom") ?: ""
                )
                // Unlike the parser in SigninDoneApi, this one also passes the radical model. That
                // model is built from task_strategy whatever signinType was chosen, with its
                // strings left empty when task_strategy is absent.
                return SigninDetailModel(isTodayCompleted, rewardList, todayDay, signinType, taskPopup, radicalModel)
            }
        } catch (t: Throwable) {
            // Only logged at debug level; the null returned below becomes a -100 error for the
            // listener.
            Logger.d(TAG, "parse error", t)
        }
        return null
    }
}
