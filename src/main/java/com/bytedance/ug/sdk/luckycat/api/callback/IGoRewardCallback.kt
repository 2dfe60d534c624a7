package com.bytedance.ug.sdk.luckycat.api.callback

import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

/**
 * Result of goReward: the reward data and/or the view that was shown, or an error code and message.
 */
interface IGoRewardCallback {
    fun onSuccess(extra: JSONObject?, exposeView: IExposeView?)

    fun onFail(code: Int, msg: String?)

    /**
     * Each result code of the rewarded video ad that goReward plays.
     */
    fun onRewardEvent(resultCode: Int) {
    }

    /**
     * For a reward that the client gives: extra["cpm"] is the offered TaskExtra, and the one given
     * to callback is sent with the task update. By default the offered one is sent unchanged.
     */
    fun provideExpectReward(extra: HashMap<String, Any>, callback: ITaskExtraCallback) {
        // extra must hold a TaskExtra under "cpm". If the value is missing or of another type,
        // this cast throws.
        callback.setTaskExtra(extra["cpm"] as TaskExtra)
    }

    companion object {
        /**
         * Code and message pairs passed to onFail; both codes are negative.
         */
        val CODE_CONTEXT_ILLEGAL = Pair(-1, "context illegal")
        val CODE_USER_CANCEL = Pair(-2, "user cancel")
    }
}
