/*
 * Gets a one-time task's status from a query or report, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

interface IOneTimeTaskCallback {
    fun onSuccess(taskStatus: TaskStatus)

    fun onFailed(errCode: Int, errMsg: String)
}
