/*
 * Handles the "broadcast" bridge call, which publishes a named event with an optional "data" map.
 * Two event names are handled locally first. "custom_task_reward" builds a TaskReward and
 * dispatches it through LuckyCatSdk, and "notify_reward_change" tells IWalletService to update the
 * wallet. Every event, handled or not, is then passed to LuckyCatConfigManager.onJsbBroadcast, and
 * the call always answers with success.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.utils.Logger

class PublishEventMethod: XCoreBridgeMethod() {
    override fun getName(): String {
        return METHOD_NAME
    }

    override fun handle(params: XReadableMap, callbackFunc: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val eventName = params.getString("eventName")
        val eventData = params.getMap("data")?.let {
            XReadableJSONUtils.xReadableMapToJSONObject(it)
        }
        Logger.d("js-bridge", "luckycatPublishEvent  $eventName  $eventData ")
        when(eventName) {
            "custom_task_reward" -> {
                // optString gives "" for a missing key, and the elvis covers a missing data map. A
                // missing task_key or reward_type therefore skips the dispatch without any error
                // to the caller.
                val taskKey = eventData?.optString("task_key") ?: ""
                val rewardType = eventData?.optString("reward_type") ?: ""
                val rewardAmount = eventData?.optInt("reward_amount") ?:0 //默认为0
                if (taskKey.isNotEmpty() && rewardType.isNotEmpty()) {
                    val taskReward = TaskReward(taskKey, rewardType, rewardAmount)
                    LuckyCatSdk.getInstance().dispatchTaskReward(taskReward)
                }
            }
            "notify_reward_change" -> {
                // With no data map the default is true and the wallet is simply told to update.
                // With a data map that lacks this key, optBoolean gives false, so the supplied
                // values are pushed instead.
                val isNeedQueryReward = eventData?.optBoolean("is_need_query_reward") ?:true
                val coin = eventData?.optInt("coin") ?:0
                val cash = eventData?.optInt("cash") ?:0
                // The -1 defaults apply only when the data map is absent. When the map is present
                // but lacks display_gold or display_rmb, optInt returns 0.
                val displayGold = eventData?.optInt("display_gold") ?:-1
                val displayRmb = eventData?.optInt("display_rmb") ?:-1
                if (isNeedQueryReward) {
                    ServiceManager.getInstance().getService(IWalletService::class.java).notifyUpdateWallet()
                } else {
                    ServiceManager.getInstance().getService(IWalletService::class.java).notifyUpdateWallet(
                        CurrentRewardData(coin, cash, displayGold, displayRmb)
                    )
                }
            }
        }

        // This runs after the when for every event name, including unknown or null names and the
        // two handled above.
        LuckyCatConfigManager.getInstance().onJsbBroadcast(eventName, eventData)

        // Success is reported even when the event was ignored or the reward dispatch was skipped.
        onSuccess(callbackFunc, HashMap<String, Any>(), "success")
    }

    private companion object {
        const val METHOD_NAME: String = "broadcast"
    }
}
