/*
 * Caches the latest reward data and pushes it to registered listeners. Every query goes through
 * queryCurrentReward on the ThreadPlus pool; updateWallet and getWallet wrap the caller's callback
 * so that a success first stores the result in currentReward and notifies listeners, then reaches
 * the caller, while a failure is only logged and passed on. A Timer started when the object is
 * first initialized calls updateWallet repeatedly, once per day after its initial delay.
 */
package com.tt.ug.luckycat.game

import android.support.annotation.MainThread
import android.text.format.DateUtils
import android.util.Log
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardChangeListener
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.thread.ThreadPlus
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

internal object WalletManager {
    const val TAG = "WalletManager"

    var currentReward : CurrentRewardData? = null

    /**
     * Registration stores null as the value and nothing here changes it, so each dispatch of
     * non-null data notifies every registered listener.
     */
    private val listeners = HashMap<IRewardChangeListener, CurrentRewardData?>()

    private class UpdateWalletCallback(private val callback: IGetRewardOneTimeCallback?) : IGetRewardOneTimeCallback {
        override fun onSuccess(currentRewardData: CurrentRewardData) {
            Logger.d(TAG, "updateWallet onSuccess $currentRewardData")
            currentReward = currentRewardData
            // Same cache-then-notify steps as dispatchReward, done inline.
            listeners.filter { it.value != currentRewardData }.forEach {
                it.key.notifyRewardChange(currentRewardData)
            }
            callback?.onSuccess(currentRewardData)
        }

        override fun onFailed(errorCode: Int, errMsg: String?) {
            Logger.d(TAG, "updateWallet failed $errorCode, $errMsg")
            callback?.onFailed(errorCode, errMsg)
        }
    }

    private class GetWalletCallback(
        private val callback: IGetRewardOneTimeCallback
    ) : IGetRewardOneTimeCallback {
        override fun onSuccess(currentRewardData: CurrentRewardData) {
            Logger.d(TAG, "getWallet onSuccess $currentRewardData")
            dispatchReward(currentRewardData)
            callback.onSuccess(currentRewardData)
        }

        override fun onFailed(errorCode: Int, errMsg: String?) {
            Logger.d(TAG, "getWallet failed $errorCode, $errMsg")
            callback.onFailed(errorCode, errMsg)
        }
    }

    @MainThread
    internal fun dispatchReward(rewardData: CurrentRewardData) {
        // The cache is set before notifying, so a listener reading currentReward during its
        // callback sees the new data.
        currentReward = rewardData

        listeners.filter { it.value != rewardData }.forEach {
            it.key.notifyRewardChange(rewardData)
        }
    }

    // 每天凌晨刷新钱包数据
    init {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                Log.d(WalletManager.TAG, "info for NoticeDesTroy")
                updateWallet()
            }
        }, AlarmUtils.getSecondsNextEarlyMorning(0), DateUtils.DAY_IN_MILLIS)
    }

    fun updateWallet(callback: IGetRewardOneTimeCallback? = null) {
        queryCurrentReward(UpdateWalletCallback(callback))
    }

    fun getWallet(refresh: Boolean, callback: IGetRewardOneTimeCallback) {
        // A network query happens only when refresh is requested or nothing is cached yet.
        if (refresh || currentReward == null) {
            queryCurrentReward(GetWalletCallback(callback))
            return
        }
    }

    fun registerListener(listener: IRewardChangeListener) {
        // A repeated registration does nothing. A new listener gets the cached reward right away;
        // if none is cached, a fresh query starts and the listener hears of the result on success.
        if (!listeners.containsKey(listener)) {
            listeners[listener] = null

            currentReward?.let {
                listener.notifyRewardChange(it)
                return
            }

            updateWallet()
        }
    }

    fun unregisterListener(listener: IRewardChangeListener) {
        listeners.remove(listener)
    }

    /**
     * The query runs on the ThreadPlus pool; completion threading depends on GetCurrentRewardRequest.
     */
    fun queryCurrentReward(callback: IGetRewardOneTimeCallback) {
        Logger.d(TAG, "queryCurrentReward")
        ThreadPlus.submitRunnable(GetCurrentRewardRequest(callback))
    }
}
