/*
 * Holds the reward, ad and withdraw settings of one red packet as an immutable Parcelable, so it
 * can travel in an Intent or Bundle. Every field has a default, so RedPacketModel() builds an
 * empty instance.
 */
package com.tt.ug.luckycat.game

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class RedPacketModel(
    val rewardNo: Int = 0,
    val rewardTips: String = "",
    val rewardType: String = "",
    val rewardAmount: Int = 0,
    val adAmount: Int = 0,
    val adRit: Int = 0,
    val adTaskKey: String = "",
    val displayBtn: String = "",
    val displayTag: String = "",
    val displayTitleFirst: String = "",
    val withdrawDisplay: String = "",
    val withdrawTaskKey0: String = "",
    val withdrawAmount0: Int = 0,
    val withDrawTaskKey1: String = "",
    val withdrawAmount1: Int = 0,
    val takeCashType: Int = 1,
    val takeCashRit: Int = 0,
) : Parcelable {
    /**
     * trimMargin strips each leading indent and "|" and drops the blank last line, but the line
     * breaks stay, so the text has four lines and includes every constructor field.
     */
    override fun toString(): String {
        return """RedPacketModel(rewardNo = $rewardNo, rewardTips = $rewardTips, rewardType = $rewardType, rewardAmount = $rewardAmount,
            | adAmount = $adAmount, adRit = $adRit, adTaskKey = $adTaskKey, displayBtn = $displayBtn, displayTag = $displayTag, displayTitleFirst =
            |  $displayTitleFirst,  withdrawDisplay = $withdrawDisplay, withdrawTaskKey0 = $withdrawTaskKey0, withdrawAmount0 = $withdrawAmount0, 
            |  withDrawTaskKey1 = $withDrawTaskKey1, withdrawAmount1 = $withdrawAmount1, takeCashType = $takeCashType, takeCashRit = $takeCashRit)
        """.trimMargin()
    }
}
