/*
 * Keeps a map from task key to rit, read from shared preferences once on first use and written
 * back in full after each change. saveRitMap merges server data into it and clearRitMap empties
 * it. Lookups read it directly, or fall back to a TaskInfoRequest on TaskExecutor when the key has
 * no entry.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper
import org.json.JSONObject

internal object RitMapStore {
    private const val SP_RIT_MAP_KEY = "sp_rit_map"
    private val ritMap = SharePrefHelper.getInstance().getPref(SP_RIT_MAP_KEY, JSONObject())

    /**
     * This only merges: keys missing from rit_map keep their stored value, duplicate keys are
     * overwritten, and empty values are skipped. For example, {"a":"1","b":""} sets a to 1 and
     * leaves b as it was.
     */
    fun saveRitMap(data: JSONObject) {
        val mapObj = data.optJSONObject("rit_map") ?: return
        val iter = mapObj.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            val value = mapObj.optString(key) ?: ""
            if (!TextUtils.isEmpty(value)) {
                ritMap.put(key, value)
            }
        }
        SharePrefHelper.getInstance().setPref(SP_RIT_MAP_KEY, ritMap)
    }

    fun clearRitMap() {
        val iter = ritMap.keys()
        while (iter.hasNext()) {
            iter.next()
            iter.remove()
        }
        SharePrefHelper.getInstance().setPref(SP_RIT_MAP_KEY, ritMap)
    }

    /**
     * A cached hit calls onSuccess synchronously on the caller's thread, while a miss answers
     * later through the wrapped request callback, which logs failures and prefixes their message.
     */
    fun getRitIdAsync(taskKey : String, callback: ITaskInfoCallback) {
        val ritId = ritMap.optString(taskKey)
        if (!TextUtils.isEmpty(ritId)) {
            callback.onSuccess(ritId)
        } else {
            TaskExecutor.execute(TaskInfoRequest(taskKey, TaskInfoCallbackWrapper(callback)))
        }
    }

    fun getRitId(taskKey: String): String {
        return  ritMap.optString(taskKey)
    }

    internal class TaskInfoCallbackWrapper(private val callback: ITaskInfoCallback) : ITaskInfoCallback {

        override  fun onSuccess(ritId: String) {
            callback.onSuccess(ritId)
        }

        override fun onFailed(errorCode: Int, errorMsg: String?) {
            Logger.e("PostTaskInfoRequest onFailed $errorCode $errorMsg")
            callback.onFailed(errorCode,  "post task info error:$errorMsg")
        }
    }


    const val TASK_KEY_SCREEN = "task_key_screen"
    const val TASK_KEY_BANNER = "task_key_banner"
}
