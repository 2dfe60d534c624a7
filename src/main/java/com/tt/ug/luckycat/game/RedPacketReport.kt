/*
 * Gathers the results of one red packet flow (popup response, completion result, auto-withdraw
 * outcome) and flattens them into a JSONObject for reporting. Missing models give -1 for numbers
 * and an empty string for keys, so each key is still written when popupInfo or doneInfo is null.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

class RedPacketReport(
        val enterFrom: EnterFrom
) {
    /**
     * popupInfo and doneInfo are assigned by the caller; toJson reads whatever values are set at
     * the time it is called.
     */
    var popupInfo: RedPopupModel? = null
    var doneInfo: RedPacketModel? = null
    var autoWithdrawSuccess: Boolean = false
    var autoWithdraw: Boolean = false

    fun toJson(): JSONObject{
        return JSONObject().apply {
            put("enter_from", enterFrom.name)
            put("popup_err_no", popupInfo?.errNo ?: -1)
            put("popup_is_pop", popupInfo?.pop ?: -1)
            put("popup_amount", popupInfo?.amount ?: -1)
            // Defaults to 1 rather than -1 when popupInfo or its openType is null.
            put("open_type", popupInfo?.openType?:1)
            put("done_err_no", doneInfo?.rewardNo ?: -1)
            put("done_reward_amount", doneInfo?.rewardAmount ?: -1)
            // Booleans are written as ints through the toInt extension; auto_withdraw_setting is the
            // only field written as a raw boolean.
            put("done_withdraw", doneInfo?.canWithdraw()?.toInt() ?: -1)
            put("done_withdraw_amount0", doneInfo?.withdrawAmount0 ?: -1)
            put("done_withdraw_key0", doneInfo?.withdrawTaskKey0 ?: "")
            put("done_withdraw_amount1", doneInfo?.withdrawAmount1 ?: -1)
            put("done_withdraw_key1", doneInfo?.withDrawTaskKey1 ?: "")
            put("done_ad", doneInfo?.canInspireAd()?.toInt() ?: -1)
            put("done_ad_key", doneInfo?.adTaskKey ?: "")
            put("done_ad_rit", doneInfo?.adRit ?: -1)
            put("auto_withdraw", autoWithdraw.toInt())
            // Read from the current settings when toJson runs, not when the flow happened.
            put("auto_withdraw_setting", SettingsManager.instance.isRedpacketAutoWithdrawEnabled)
            put("auto_withdraw_success", autoWithdrawSuccess.toInt())
            put("with_draw_type", (doneInfo?.takeCashType ?: -1))
        }
    }
}
