package com.bytedance.ug.sdk.luckycat.api.new_pendant

interface IWalletPendantView : IPendantView {
    /**
     * Queries the wallet again and shows the new amounts.
     */
    fun refresh()

    /**
     * The host's call to release the pendant once it is done with it.
     */
    fun destroy()
}
