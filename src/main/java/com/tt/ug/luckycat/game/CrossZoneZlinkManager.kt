/*
 * Runs a cross-zone task. checkReward fetches the task detail through TaskDetailFetcher and turns
 * it into a CheckRewardResult holding an intent-style scheme. goReward reports a start event, then
 * either opens the task URL at once when the task is already completed, or first requests the
 * reward and opens the URL only if that request succeeds. Callers receive a JSON object with
 * completed, plus reward_type and reward_amount after a reward request.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

/**
 * 跨域 Zlink 任务：查询任务状态、领取奖励并拉起跳转
 */
object CrossZoneZlinkManager {

    const val TAG = "CrossZoneZlinkManager"

    /**
     * 查询任务详情，检测任务是否完成
     */
    fun checkReward(taskKey: String, callback: ICheckRewardCallback) {
        TaskDetailFetcher.fetchDetail(
            taskKey,
            RewardCheckListener(taskKey, callback)
        )
    }

    /**
     * 上报任务开始；已完成时直接跳转，否则先请求奖励再跳转
     */
    fun goReward(context: Context, taskKey: String, taskUrl: String, completed: Boolean, callback: IGoRewardCallback) {
        // The start event is sent before branching, so it is recorded even when the reward request
        // later fails or no activity opens the link.
        reportStart(taskKey, taskUrl, completed)
        if (completed) {
            // This branch is reached only when completed is true, so the callback gets
            // {"completed": true} with no reward fields and no reward request is made.
            val completedJso = JSONObject()
            completedJso.put("completed", completed)
            callback.onSuccess(completedJso, null)
            launchZlink(context, taskUrl, taskKey)
        } else {
            // When the task is not completed, the link opens only after the reward request returns
            // reward_no 0.
            TaskRunner.execute(
                GoRewardRunnable(
                    callback,
                    completed,
                    context,
                    taskUrl,
                    taskKey
                )
            )
        }
    }

    /**
     * 请求任务奖励，成功后拉起跳转
     */
    private class GoRewardRunnable(private val callback: IGoRewardCallback, private val completed: Boolean, private val context: Context, private val taskUrl: String, private val taskKey: String) : Runnable {
        override fun run() {
            CommonTaskRequest(object : TaskResultListener {
                override fun onSuccess(data: JSONObject) {
                    // optInt yields 0 when reward_no is absent, so such a response counts as
                    // success. A nonzero value such as 3 calls onFail(3, reward_tips) and opens no
                    // link.
                    if (data.optInt("reward_no") != 0) {
                        onError(data.optInt("reward_no"), data.optString("reward_tips"))
                        Logger.e(TAG, "${data.optInt("reward_no")} ${data.optString("reward_tips")}")
                        return
                    }
                    // For example, reward_type "coin" and reward_amount "100" give
                    // {"reward_type":"coin","reward_amount":"100","completed":false}. Absent
                    // fields become empty strings.
                    val resJso = JSONObject()
                    resJso.put("reward_type", data.optString("reward_type"))
                    resJso.put("reward_amount", data.optString("reward_amount"))
                    resJso.put("completed", completed)
                    callback.onSuccess(resJso, null)
                    launchZlink(context, taskUrl, taskKey)
                }

                override fun onError(errNo: Int, errTips: String?) {
                    callback.onFail(errNo, errTips)
                    Logger.e(TAG, "$errNo $errTips")
                }

            }, taskKey).run()
        }
    }

    /**
     * 拉起 Zlink 跳转并上报事件
     */
    private fun launchZlink(context: Context, taskUrl: String, taskKey: String) {
        // ACTION_VIEW on the parsed taskUrl; a link that no activity can handle opens nothing and
        // is not reported.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(taskUrl)
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context such as the application context; without it startActivity
                // throws.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            Logger.e(TAG, "no activity found to handle task_url")
            return
        }
        // This runs only after startActivity returned normally, so the go_zlink event marks a link
        // that was actually launched.
        EventReporter2.reportEvent(
            "derivative_task_go_zlink",
            "task_name" to taskKey,
            "task_url" to taskUrl
        )
    }

    /**
     * completed is sent as 1 or 0.
     */
    private fun reportStart(taskKey: String, taskUrl: String, completed: Boolean) {
        EventReporter2.reportEvent("derivative_task_start",
            "task_name" to taskKey,
            "task_url" to taskUrl,
            "completed" to (if (completed) 1 else 0))
    }

    /**
     * 检测任务是否完成结果的回调
     */
    class RewardCheckListener(private val taskKey: String, private val callback: ICheckRewardCallback) : ResultCallback {
        override fun onSuccess(result: JSONObject) {
            // optString and optBoolean default to "" and false. A missing task_url therefore fails
            // with 90002 data_empty, and a missing completed reads as not completed.
            val taskUrl = result.optString("task_url")
            val completed = result.optBoolean("completed")
            if (taskUrl.isNotEmpty()) {
                val schemeJso = JSONObject()
                schemeJso.put("task_url", taskUrl)
                schemeJso.put("completed", completed)
                val results = StringBuilder()
                results.append("intent://crosszone_zlink")
                results.append("?task_key=").append(taskKey)
                results.append("&task_url=").append(taskUrl)
                results.append("&completed=").append(completed)
                val checkResult = CheckRewardResult(taskKey, 0, results.toString(), schemeJso)
                callback.onSuccess(checkResult)
            } else callback.onFail(90002, "data_empty")
        }

        /**
         * Fetch failures, including the 90002 data_empty cases, pass through with their code and
         * message unchanged.
         */
        override fun onFail(code: Int, msg: String) {
            callback.onFail(code, msg)
            Logger.e(TAG, "$code $msg")
        }
    }

}
