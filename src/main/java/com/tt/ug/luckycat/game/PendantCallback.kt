package com.tt.ug.luckycat.game

/**
 * Result of IWalletService.notifyUpdateWallet with a view: the wallet pendants were updated.
 * Implement only the calls you need.
 */
interface PendantCallback {
    /**
     * The pendants show the new amounts: after the coin flight ends, or at once when there was no
     * flight to play.
     */
    fun onComplete() {}

    /**
     * The current reward could not be queried, so nothing was shown.
     */
    fun onFailed() {}
}
