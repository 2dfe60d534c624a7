/*
 * Reward failures arrive in onSuccess's AutoRewardResult; onFailed means the report itself failed.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

interface IUpdateOneTimeTaskCallback {
    fun onSuccess(taskStatus: TaskStatus, autoRewardResult: AutoRewardResult)

    fun onFailed(errCode: Int, errMsg: String)
}
