/*
 * Implements IWalletService by forwarding each call to WalletManager or PendantManager. Listener
 * registration and wallet queries are passed straight through. The notifyUpdateWallet overloads
 * either use reward data supplied by the caller or first fetch it with
 * WalletManager.queryCurrentReward. Two nested callbacks carry that asynchronous result on to
 * PendantManager: one refreshes existing pendants, the other shows a pendant on a given view.
 */
package com.tt.ug.luckycat.game

import android.view.View
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardChangeListener
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IWalletPendantView
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService

class WalletService : IWalletService {

    override fun registerWalletChangeListener(listener: IRewardChangeListener) {
        WalletManager.registerListener(listener)
    }

    override fun unregisterWalletChangeListener(listener: IRewardChangeListener) {
        WalletManager.unregisterListener(listener)

    }

    override fun queryWallet(callback: IGetRewardOneTimeCallback) {
        WalletManager.getWallet(true, callback)

    }

    override fun notifyUpdateWallet() {
        WalletManager.queryCurrentReward(UpdateCallback())
    }

    override fun notifyUpdateWallet(currentRewardData: CurrentRewardData) {
        // The data reaches WalletManager before the pendants are refreshed with the same object.
        WalletManager.dispatchReward(currentRewardData)
        PendantManager.refreshPendants(currentRewardData)
    }

    override fun notifyUpdateWallet(
        data: CurrentRewardData?,
        entryView: View,
        callback: PendantCallback
    ) {
        // With null data, the current reward is fetched first and the pendant is shown from the
        // callback.
        if (data != null) {
            PendantManager.showPendant(data, entryView, callback)
        } else {
            WalletManager.queryCurrentReward(
                ShowPendantCallback(entryView, callback)
            )
        }
    }

    override fun createWalletPendant(callback: IPendantViewCreatedCallback<IWalletPendantView>) {
        PendantManager.createPendantView(callback)
    }


    /**
     * Holds the entry view and caller callback until the query returns. On failure only
     * callback.onFailed is invoked, without the error code or message.
     */
    class ShowPendantCallback internal constructor(
        private val view: View, private val callback: PendantCallback
    ) :
        IGetRewardOneTimeCallback {
        override fun onSuccess(currentRewardData: CurrentRewardData) {
            PendantManager.showPendant(currentRewardData, view, callback)
        }

        override fun onFailed(errorCode: Int, errMsg: String?) {
            callback.onFailed()
        }
    }

    class UpdateCallback internal constructor() : IGetRewardOneTimeCallback {
        override fun onSuccess(currentRewardData: CurrentRewardData) {
            PendantManager.refreshPendants(currentRewardData)
        }

        /**
         * A failed query is dropped, so no refresh occurs and nothing is reported.
         */
        override fun onFailed(errorCode: Int, errMsg: String?) {
        }
    }

}
