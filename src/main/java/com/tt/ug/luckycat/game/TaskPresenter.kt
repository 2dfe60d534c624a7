/*
 * Defines the lifecycle a task popup presenter follows: attachView, then showReward or close, then
 * detachView. It also gives a default reward-ad preload.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import org.json.JSONObject

interface TaskPresenter {
    fun attachView(view: PopupView)
    fun showReward()
    fun close()
    /**
     * Preloads with empty extras and ignores both the success and the failure result.
     */
    fun requestRewardAd(rit: String) {
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(
            LuckyCatConfigManager.getInstance().context,
            rit,
            JSONObject(),
            object : IRewardVideoAdCallback {
                override fun onRewardSuccess(rewardData: RewardData) {}
                override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {}
            }
        )
    }
    fun detachView()
}
