/*
 * Sends red-packet analytics events through LuckyCatConfigManager.logAppEvent and writes a debug
 * line for each one. Most methods pass the JSON of the shared RedManager.mRedPacketEvent as the
 * parameters, so they report whatever that event holds when they are called, or null when no event
 * is set. logStart sends only the enter_from value. The done-click, withdraw-end and end methods
 * first put one extra key into a new object and then copy every key of the event JSON into it.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

object RedPacketLogHelper {
    /**
     * Every debug line in this object is written under this tag.
     */
    private const val TAG = "RedPacketLogHelper"

    /**
     * 开始拆、看
     */
    fun logStart(enterFrom: String) {
        Logger.d(TAG, "logStart enterFrom = " + enterFrom)
        val params = JSONObject().apply {
            put("enter_from", enterFrom)
        }
        // Unlike the other events, this one carries no fields from mRedPacketEvent, so it reports
        // the same thing whether or not an event is set.
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_start", params)
    }

    /**
     * 文案弹窗结果
     */
    fun logPopupResult() {
        Logger.d(TAG, "logPopupResult")
        // The safe call makes the params null when mRedPacketEvent is null, and the event name is
        // still sent.
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_popup_result", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 拆红包弹窗展示
     */
    fun logRedPacketShow() {
        Logger.d(TAG, "logRedPacketShow")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_show", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 拆红包
     */
    fun logRedPacketOpen() {
        Logger.d(TAG, "logRedPacketOpen")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_click_open", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 拆红包关闭
     */
    fun logRedPacketClose() {
        Logger.d(TAG, "logRedPacketClose")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_close", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 红包完成结果
     */
    fun logRedDoneResult() {
        Logger.d(TAG, "logRedDoneResult")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_done_result", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 红包完成弹窗展示
     */
    fun logRedDoneDialogShow() {
        Logger.d(TAG, "logRedDoneDialogShow")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_done_show", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 红包完成弹窗关闭
     */
    fun logRedDoneDialogClose() {
        Logger.d(TAG, "logRedDoneDialogClose")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_done_close", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 提现弹窗展示
     */
    fun logWithdrawDialogShow() {
        Logger.d(TAG, "logWithdrawDialogShow")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_withdraw_show", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 提现弹窗关闭
     */
    fun logWithdrawDialogClose() {
        Logger.d(TAG, "logWithdrawDialogClose")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_withdraw_close", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 红包完成弹窗点击
     */
    fun logRedDoneDialogClick(action: String) {
        Logger.d(TAG, "logRedDoneDialogClick action = " + action)
        // Unlike the plain methods, this always sends a non-null object, even when no event is
        // set, and then it holds only action.
        val params = JSONObject().apply {
            put("action", action)
            // Keys are copied after action is put, so an event key named action replaces the
            // argument. For example, with action "withdraw" and an event of
            // {"action":"x","amount":5}, the result is {"action":"x","amount":5}. toJson() is
            // called once for the key list and once more for each key, so an event with n keys is
            // serialised n+1 times.
            RedManager.mRedPacketEvent?.toJson()?.keys()?.forEach {
                put(it, RedManager.mRedPacketEvent?.toJson()?.get(it))
            }
        }
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_done_click", params)
    }

    /**
     * 自动提现开始
     */
    fun logAutoWithdrawStart() {
        Logger.d(TAG, "logAutoWithdrawStart")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_auto_withdraw_start", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 自动提现结束
     */
    fun logAutoWithdrawEnd(endStatus: WithdrawManager.WithdrawResult) {
        Logger.d(TAG, "logAutoWithdrawEnd, status = " + endStatus)
        val params = JSONObject().apply {
            // The enum name, not its ordinal, is sent, so renaming a WithdrawResult constant
            // changes the reported value.
            put("end_status", endStatus.name)
            // If the event JSON has its own end_status key, that value replaces the enum name put
            // above.
            RedManager.mRedPacketEvent?.toJson()?.keys()?.forEach {
                put(it, RedManager.mRedPacketEvent?.toJson()?.get(it))
            }
        }
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_auto_withdraw_end", params)
    }

    /**
     * 手动提现开始
     */
    fun logWithdrawStart() {
        Logger.d(TAG, "logWithdrawStart")
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_withdraw_start", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 手动提现结束
     */
    fun logWithdrawEnd(endStatus: WithdrawManager.WithdrawResult) {
        Logger.d(TAG, "logWithdrawEnd, status = " + endStatus)
        val params = JSONObject().apply {
            // This repeats the auto-withdraw version except for the event name, so a change to how
            // params are built must be made in both.
            put("end_status", endStatus.name)
            RedManager.mRedPacketEvent?.toJson()?.keys()?.forEach {
                put(it, RedManager.mRedPacketEvent?.toJson()?.get(it))
            }
        }
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_withdraw_end", params)
    }

    /**
     * 拆、看红包结束
     */
    fun logEnd(endStatus: EndStatus) {
        Logger.d(TAG, "logEnd, status = " + endStatus)
        val params = JSONObject().apply {
            // Uses the SDK EndStatus rather than WithdrawManager.WithdrawResult; its name is
            // sent the same way and can likewise be overwritten by an event field of the same key.
            put("end_status", endStatus.name)
            RedManager.mRedPacketEvent?.toJson()?.keys()?.forEach {
                put(it, RedManager.mRedPacketEvent?.toJson()?.get(it))
            }
        }
        // Sent under a different event name from the two withdraw-end events, although the params
        // are built the same way.
        LuckyCatConfigManager.getInstance().logAppEvent("red_packet_end", params)
    }
}
