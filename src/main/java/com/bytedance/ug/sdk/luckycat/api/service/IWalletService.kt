/*
 * Declares the wallet-balance contract: callers register or unregister change listeners, query the
 * balance once through a callback, push balance updates through three overloads, and request a
 * wallet pendant view that is handed back through a callback.
 */
package com.bytedance.ug.sdk.luckycat.api.service

import android.view.View
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardChangeListener
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IWalletPendantView
import com.tt.ug.luckycat.game.PendantCallback

interface IWalletService {
    /**
     *  监听余额的变化
     */
    fun registerWalletChangeListener(listener: IRewardChangeListener)

    /**
     * Pairs with registerWalletChangeListener and takes the same listener type.
     */
    fun unregisterWalletChangeListener(listener: IRewardChangeListener)

    /**
     *  查询余额
     */
    fun queryWallet(callback: IGetRewardOneTimeCallback)

    /**
     *  余额变化
     */
    fun notifyUpdateWallet()

    /**
     * This overload requires non-null reward data.
     */
    fun notifyUpdateWallet(currentRewardData: CurrentRewardData)

    /**
     * Unlike the one-argument overload, rewardData may be null here; it also takes a View and a
     * PendantCallback.
     */
    fun notifyUpdateWallet(
        rewardData: CurrentRewardData?,
        view: View,
        listener: PendantCallback
    )

    /**
     * 创建钱包挂件
     */
    fun createWalletPendant(callback: IPendantViewCreatedCallback<IWalletPendantView>)
}
