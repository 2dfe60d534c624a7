/*
 * Handles the JS bridge call "luckycatCustomTaskRewardCallback" by turning its "data" object into
 * a TaskReward and passing it to LuckyCatSdk.dispatchTaskReward. The call always reports success,
 * even when nothing is dispatched.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.LuckyCatSdk

class CustomTaskRewardMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatCustomTaskRewardCallback"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        // A missing "data" map or a failed conversion to JSON skips the dispatch without any
        // error.
        params.getMap("data")?.let {
            XReadableJSONUtils.xReadableMapToJSONObject(it)?.let { data ->
                val taskKey = data.optString("task_key")
                val rewardType = data.optString("reward_type")
                // A missing or non-numeric amount becomes 0 through optInt, and the reward is
                // still dispatched.
                val rewardAmount = data.optInt("reward_amount")

                // The reward is dispatched only if both task_key and reward_type are non-empty.
                if (taskKey.isNotEmpty() && rewardType.isNotEmpty()) {
                    val reward = TaskReward(taskKey, rewardType, rewardAmount)
                    LuckyCatSdk.getInstance().dispatchTaskReward(reward)
                }
            }
        }
        onSuccess(callback, mutableMapOf<String, Any>(), "success")
    }
}
