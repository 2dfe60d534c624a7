package com.bytedance.ug.sdk.luckycat.api.callback

/**
 * The wallet's amounts: gold and cash ("gold" and "rmb" of wallet/inner/info), and the balances
 * to display ("display_gold" and "display_rmb", -1 when not sent).
 */
data class CurrentRewardData(
    val goldCount: Int,
    val amount: Int,
    val walletGoldBalance: Int,
    val walletCashBalance: Int
)
