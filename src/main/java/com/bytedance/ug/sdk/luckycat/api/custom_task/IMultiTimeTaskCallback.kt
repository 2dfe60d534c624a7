/*
 * Gets a stepped task's progress from a query or report, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

interface IMultiTimeTaskCallback {
    fun onSuccess(taskProgress: TaskProgress)

    fun onFailed(errCode: Int, errMsg: String)
}
