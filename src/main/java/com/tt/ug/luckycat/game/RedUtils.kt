/*
 * Turns red packet amounts counted in hundredths of a yuan into display strings and digits, and
 * picks a withdraw channel from a task key.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.WithdrawApi.WithdrawChannel
import java.text.DecimalFormat

object RedUtils {
    private const val TAG = "RedUtils"

    /**
     * The pattern is chosen so trailing zeros are dropped: 300 gives "3", 250 gives "2.5", 255
     * gives "2.55".
     */
    fun formatAmount(amount: Int): String? {
        when {
            amount % 100 == 0 -> {
                return (amount / 100).toString()
            }
            amount % 10 == 0 -> {
                return DecimalFormat("0.0").format(amount.toFloat() / 100)
            }
            else -> {
                return DecimalFormat("0.00").format(amount.toFloat() / 100)
            }
        }
    }

    fun getYuanPart(amount: Int): Int {
        // Paired with getFenPart. Below 10 yuan, the two return the yuan digit and the tenths
        // digit (356 gives 3 and 5). From 10 yuan up, they return the tens and units of the yuan
        // (1234 gives 1 and 2), capped at 99 (15000 gives 9 and 9).
        var yuan = (amount / 100).coerceAtMost(99)

        if (yuan >= 10) {
            yuan = yuan / 10
        }

        return yuan
    }

    fun isLessThanTenYuan(amount: Int): Boolean {
        return (amount / 100) < 10
    }

    fun getFenPart(amount: Int): Int {
        var yuan = (amount / 100).coerceAtMost(99)
        var fen = amount % 100 / 10

        if (yuan >= 10) {
            fen = yuan % 10
        }

        return fen
    }

    fun parseWithdrawType(withDrawKey: String): WithdrawChannel {
        Logger.d(TAG, "getWithDrawType: withDrawKey = $withDrawKey")
        kotlin.runCatching {
            return when {
                // Only the first comma-separated entry decides: "a_weixin, b" gives WX, matching
                // "_weixin" without regard to case. Anything else, or any exception, gives ALIPAY.
                withDrawKey.split(",")[0].trim().endsWith("_weixin", true) -> WithdrawChannel.WX
                else -> WithdrawChannel.ALIPAY
            }

        }.getOrElse {
            Logger.d(TAG, "getWithDrawType error, withDrawKey = $withDrawKey, msg = ${it.message}")
            return WithdrawChannel.ALIPAY
        }
    }
}
