/*
 * Wraps three server calls for custom tasks (query progress, report progress and claim a reward)
 * and turns their JSON replies into callbacks. Each public method builds a JSON body, and
 * TaskExecutor runs the post off the caller's thread. The reply must be a JSON object carrying
 * both err_no and err_tips before anything else is read. Progress replies go through
 * parseTaskProgress and parseSteps into a TaskProgress. Every result except the early token check
 * is posted through the shared mainHandler, so callbacks arrive on the main thread.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.custom_task.IMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskProgress
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStep
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CustomTaskApi {

    private const val TAG = "CustomTaskApi"
    private const val QUERY_PROGRESS_PATH = "/luckycat/open/v1/custom/query_progress"
    private const val REPORT_PROGRESS_PATH = "/luckycat/open/v1/custom/report_progress"
    private const val GET_REWARD_PATH = "/luckycat/open/v1/custom/get_reward"

    /**
     * Local code sent to callbacks when the reply is missing, empty, not JSON, lacks err_no or
     * err_tips, or carries progress that cannot be parsed.
     */
    private const val ERR_ILLEGAL_RESPONSE = -100
    private const val ILLEGAL_RESPONSE_TIP = "response illegal"

    private const val ERR_LOCAL_FAILURE = -101

    /**
     * Returned synchronously by the report methods when a nonzero callbackRewardType comes without
     * tokenExtra.
     */
    private const val ERR_EMPTY_TOKEN = -102

    /**
     * Bound to the main looper when the object is first used; every asynchronous callback in this
     * object is posted here.
     */
    private var mainHandler = Handler(Looper.getMainLooper())


    /**
     * Posts task_key to the reward path. The callback gets (success, code, tips, data): (true, 0,
     * null, data) when reward_no is 0, (false, reward_no, null, null) for any other reward_no,
     * (false, err_no, err_tips, null) for a server error, and the illegal-response pair otherwise.
     */
    fun getReward(taskKey: String, callback: (Boolean, Int, String?, JSONObject?) -> Unit) {
        TaskExecutor.execute(Runnable {
            val requestParamObj = JSONObject()
            requestParamObj.put("task_key", taskKey)
            val config = LuckyCatConfigManager.getInstance()
            val rewardUrl = LuckyCatConfigManager.getInstance().host + GET_REWARD_PATH
            val response: NetResponse? = config.post(20480, rewardUrl, requestParamObj)
            // A null response or empty content skips all parsing and reaches the illegal-response
            // post at the end.
            if (response != null && response.content.isNotEmpty()) {
                // A non-JSON body is treated as an illegal response.
                val responseObj = try { JSONObject(response.content) } catch (e: JSONException) { null }
                // Both keys must be present. optInt then reads a missing or non-numeric err_no as
                // 0.
                if (responseObj != null && responseObj.has("err_no") && responseObj.has("err_tips")) {
                    if (responseObj.optInt("err_no") == 0) {
                        val dataObj = responseObj.optJSONObject("data")
                        if (dataObj != null) {
                            // A missing reward_no reads as 0 and so counts as success.
                            val rewardCallbackCode = dataObj.optInt("reward_no")
                            if (rewardCallbackCode == 0) {
                                mainHandler.post(Runnable {
                                    callback(true, 0, null, dataObj)
                                })
                            } else {
                                mainHandler.post(Runnable {
                                    callback(false, rewardCallbackCode, null, null)
                                })
                            }
                            // Returning here keeps the trailing illegal-response post from also
                            // firing. An err_no of 0 without a data object does not return and
                            // falls through to it.
                            return@Runnable
                        }
                    } else {
                        mainHandler.post(Runnable {
                            callback(false, responseObj.optInt("err_no"),
                                responseObj.optString("err_tips"), null)
                        })
                        return@Runnable
                    }
                }
            }
            mainHandler.post(Runnable {
                callback(false, ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_TIP, null)
            })
        })
    }


    fun queryOneTimeProgress(taskKey: String, callback: IOneTimeTaskCallback) {
        queryProgress(taskKey, callback)
    }

    fun queryMultiProgress(taskKey: String, callback: IMultiTimeTaskCallback?) {
        queryProgress(taskKey, callback)
    }

    /**
     * Typed Any? so one body serves both callback kinds. Any other type, including null, receives
     * no success and no failure.
     */
    private fun queryProgress(taskKey: String, callback: Any?) {
        TaskExecutor.execute(Runnable {
            val requestParamObj = JSONObject()
            requestParamObj.put("task_key", taskKey)
            val config = LuckyCatConfigManager.getInstance()
            val taskStatusUrl = LuckyCatConfigManager.getInstance().host + CustomTaskApi.QUERY_PROGRESS_PATH
            val response: NetResponse? = config.post(20480, taskStatusUrl, requestParamObj)
            if (response != null && response.content.isNotEmpty()) {
                val responseObj = try { JSONObject(response.content) } catch (e: JSONException) { null }
                if (responseObj != null && responseObj.has("err_no") && responseObj.has("err_tips")) {
                    if (responseObj.optInt("err_no") == 0) {
                        val data = responseObj.optJSONObject("data")
                        if (null != data) {
                            // Gives null when step_value or a non-empty reward_steps is missing,
                            // which is reported as an illegal response.
                            val statusData = parseTaskProgress(data, taskKey)
                            if (statusData != null) {
                                if (callback is IOneTimeTaskCallback) {
                                    mainHandler.post(Runnable {
                                        // A one-time callback gets a flattened TaskStatus. Its
                                        // reward status is taken from the step with the lowest
                                        // step_value, and first() cannot throw because
                                        // parseTaskProgress only returns a value when steps is
                                        // non-empty.
                                        TaskStatus(
                                            statusData.taskKey, statusData.rewardType, statusData.receiveMethod,
                                            statusData.rewardReceivedValue, statusData.detailTaskSteps.first().rewardStatus,
                                            statusData.progressTotalValue, statusData.progressValue
                                        ).apply {
                                            callback.onSuccess(this)
                                        }
                                    })
                                } else if (callback is IMultiTimeTaskCallback) {
                                    mainHandler.post(Runnable {
                                        // A multi-time callback gets the full TaskProgress,
                                        // including every step.
                                        callback.onSuccess(statusData)
                                    })
                                }
                            } else {
                                mainHandler.post(Runnable {
                                    notifyFailed(callback, ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_TIP)
                                })
                            }
                        }
                    } else {
                        mainHandler.post(Runnable {
                            notifyFailed(callback, responseObj.optInt("err_no"),
                                responseObj.optString("err_tips"))
                        })
                    }
                    // Reached for any reply that passed the err_no/err_tips check, so the trailing
                    // post below runs only for malformed or missing replies.
                    return@Runnable
                }
            }
            mainHandler.post(Runnable {
                notifyFailed(callback, ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_TIP)
            })
        })
    }


    /**
     * The token check runs on the caller's thread before anything is queued, so
     * onFailed(ERR_EMPTY_TOKEN) is delivered synchronously and not through mainHandler.
     */
    fun reportOneTimeProgress(taskKey: String, callback: IOneTimeTaskCallback, stepValue: Int, taskExtra: TaskExtra) {
        if (taskExtra.callbackRewardType != 0 && taskExtra.tokenExtra == null) {
            callback.onFailed(ERR_EMPTY_TOKEN, "empty token")
            return
        }
        reportProgress(taskKey, stepValue, callback, taskExtra)
    }

    /**
     * Same as reportOneTimeProgress, but the callback may be null. A null callback skips the token
     * failure and receives nothing from reportProgress.
     */
    fun reportMultiProgress(taskKey: String, stepValue: Int, callback: IMultiTimeTaskCallback?, taskExtra: TaskExtra) {
        if (taskExtra.callbackRewardType != 0 && taskExtra.tokenExtra == null) {
            callback?.onFailed(ERR_EMPTY_TOKEN, "empty token")
            return
        }
        reportProgress(taskKey, stepValue, callback, taskExtra)
    }

    /**
     * Sends task_key and step_value plus the reward fields from fillRewardParams. The reply is
     * handled the same way as in queryProgress.
     */
    private fun reportProgress(taskKey: String, stepValue: Int, callback: Any?, extra: TaskExtra) {
        TaskExecutor.execute(Runnable {
            val requestParamObj = JSONObject()
            requestParamObj.put("task_key", taskKey)
            requestParamObj.put("step_value", stepValue)
            // Must run before the post, because it adds fields to the same request object.
            fillRewardParams(requestParamObj, extra)
            val config = LuckyCatConfigManager.getInstance()
            val reportProgressUrl = LuckyCatConfigManager.getInstance().host + REPORT_PROGRESS_PATH
            val response: NetResponse? = config.post(20480, reportProgressUrl, requestParamObj)
            if (response != null && response.content.isNotEmpty()) {
                val responseObj = try { JSONObject(response.content) } catch (e: JSONException) { null }
                if (responseObj != null && responseObj.has("err_no") && responseObj.has("err_tips")) {
                    if (responseObj.optInt("err_no") == 0) {
                        val data = responseObj.optJSONObject("data")
                        if (data != null) {
                            val taskProgress = parseTaskProgress(data, taskKey)
                            if (taskProgress != null) {
                                if (callback is IOneTimeTaskCallback) {
                                    mainHandler.post(Runnable {
                                        TaskStatus(
                                            taskProgress.taskKey, taskProgress.rewardType, taskProgress.receiveMethod,
                                            taskProgress.rewardReceivedValue, taskProgress.detailTaskSteps.first().rewardStatus,
                                            taskProgress.progressTotalValue, taskProgress.progressValue
                                        ).apply {
                                            callback.onSuccess(this)
                                        }
                                    })
                                } else if (callback is IMultiTimeTaskCallback) {
                                    mainHandler.post(Runnable {
                                        callback.onSuccess(taskProgress)
                                    })
                                }
                            } else {
                                mainHandler.post(Runnable {
                                    notifyFailed(callback, ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_TIP)
                                })
                            }
                        } else if (callback is IOneTimeTaskCallback) {
                            // 缺少 data 时只回调一次性任务
                            mainHandler.post(Runnable {
                                callback.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_TIP)
                            })
                        }
                    } else {
                        mainHandler.post(Runnable {
                            notifyFailed(callback, responseObj.optInt("err_no"),
                                responseObj.optString("err_tips"))
                        })
                    }
                    return@Runnable
                }
            }
            // Reached when the response is null, empty, not JSON, or missing err_no or err_tips.
            mainHandler.post(Runnable { notifyFailed(callback, ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_TIP) })
        })
    }

    // 按回调类型分发失败回调
    private fun notifyFailed(callback: Any?, errNo: Int, errTips: String) {
        // Any callback that is neither interface, including null, is silently ignored.
        when (callback) {
            is IOneTimeTaskCallback -> callback.onFailed(errNo, errTips)
            is IMultiTimeTaskCallback -> callback.onFailed(errNo, errTips)
        }
    }

    /**
     * Adds reward fields to the request. The checks on amount and cpm only log, so the request is
     * still sent with the bad value.
     */
    private fun fillRewardParams(obj: JSONObject, extra: TaskExtra) {
        when (extra.callbackRewardType) {
            1 -> {
                if (extra.amount <= 0) {
                    Logger.e(TAG, "必须传入数额")
                }
            }
            2 -> {
                if (extra.cpm <= 0) {
                    Logger.e(TAG, "必须传入cpm")
                }
            }
        }
        obj.put("callback_reward_type", extra.callbackRewardType)
        // mcp carries the StringCodec-encoded cpm only when callbackRewardType is 2. For any other
        // type it is an empty string.
        obj.put("mcp", if (extra.callbackRewardType == 2) StringCodec.encode(extra.cpm.toString(),
            StringCodec.getSecretKey()) else "")
        // mrd carries amount only when the type is 1, and 0 otherwise. For example, type 1 with
        // amount 50 sends mrd 50 and mcp "".
        obj.put("mrd", if (extra.callbackRewardType == 1) extra.amount else 0)
        // Null rewardType and ritId are sent as empty strings, so these keys are always present.
        obj.put("reward_type", extra.rewardType ?: "")
        obj.put("mrit", extra.ritId ?: "")
        // is_sub_rit and extra are added only when non-null.
        extra.isSubRit?.let { obj.put("is_sub_rit", it) }
        extra.tokenExtra?.let { obj.putOpt("extra", extra.tokenExtra) }
    }

    /**
     * Builds a TaskProgress from a data object. It returns null unless data has step_value and a
     * non-empty reward_steps array, which is what lets callers use first() and last() on the
     * steps.
     */
    private fun parseTaskProgress(data: JSONObject, taskKey: String): TaskProgress? {
        if (!data.has("step_value")) return null
        val currentStepValue = data.optInt("step_value")
        val targetStepValue = data.optInt("target_value")
        val receiveMethod = data.optString("receive_method")
        val stepsArray = data.optJSONArray("reward_steps")
        if (stepsArray != null && stepsArray.length() > 0) {
            val steps = parseSteps(stepsArray)
            // A target_value of 0 (or a missing one) marks the task as circular, and the target
            // becomes the largest step value. For example, steps at 3, 5 and 10 with target_value
            // 0 give isCircle true and target 10.
            val isCircle = targetStepValue == 0
            val target = if (isCircle) steps.last().stepValue else targetStepValue
            // Steps are sorted ascending, so the last one holds the largest step_value.
            val maxProgress = steps.last().stepValue
            val totalStepCount = steps.size
            // Steps are counted by step_status: 2 goes to rewardGotStepCount, 1 to
            // rewardReadyStepCount and 0 to circleIncompleteStepCount. Any other status is counted
            // in none of them.
            val rewardGotStepCount = steps.filter { it.rewardStatus == 2 }.size
            val rewardReadyStepCount = steps.filter { it.rewardStatus == 1 }.size
            val circleIncompleteStepCount = steps.filter { it.rewardStatus == 0 }.size

            // 已发放的奖励数是已领取步骤配置的奖励数之和
            val totalReceivedValue = steps.sumOf { if (it.rewardStatus == 2) it.rewardAmount else 0 }
            // Taken from the step with the lowest step_value. The other steps' reward types are
            // ignored.
            val rewardType = steps.first().rewardType

            // The current value is capped at the largest step. For example, step_value 12 with a
            // last step of 10 reports 10. The last two arguments are always passed as 0.
            return TaskProgress(taskKey, rewardType, receiveMethod, isCircle, currentStepValue.coerceAtMost(maxProgress),
                target, maxProgress, totalStepCount, rewardGotStepCount, rewardReadyStepCount,
                circleIncompleteStepCount, totalReceivedValue, steps, 0, 0)
        }
        return null
    }


    /**
     * Reads each element with getJSONObject, which throws JSONException if an element is not an
     * object. Missing fields inside a step default to empty strings or 0.
     */
    private fun parseSteps(steps: JSONArray): List<TaskStep> {
        return ArrayList<TaskStep>().apply {
            for (i in 0 until steps.length()) {
                val stepObj = steps.getJSONObject(i)
                val desc = stepObj.optString("desc")
                val stepValue = stepObj.optInt("step_value")
                val rewardType = stepObj.optString("reward_type")
                val rewardAmount = stepObj.optInt("reward_amount")
                val rewardStatus = stepObj.optInt("step_status")
                add(TaskStep(desc, stepValue, rewardType, rewardAmount, rewardStatus))
            }
        }.sortedWith(StepComparator<TaskStep>())
    }

    /**
     * The generic parameter is unchecked: compare casts both arguments to TaskStep, so any other
     * element type throws ClassCastException.
     */
    class StepComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as TaskStep).stepValue, (o2 as TaskStep).stepValue)
        }

    }

}
