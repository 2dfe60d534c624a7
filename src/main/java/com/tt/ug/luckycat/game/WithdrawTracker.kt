/*
 * Logs withdraw funnel analytics events through LuckyCatConfigManager.logAppEvent, each with a
 * fresh JSONObject whose enter_from is the EnterFrom enum name. The wx events trace the Weixin
 * path through try, start, auth outcome and final code. The generic start and result pair adds the
 * end status and channel. Only those two are @JvmStatic, so Java callers reach the others through
 * INSTANCE.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

object WithdrawTracker {

    fun reportWxTryStart(enterFrom: WithdrawManager.EnterFrom) {
        val params = JSONObject()
        params.put("enter_from", enterFrom.name)
        LuckyCatConfigManager.getInstance().logAppEvent("withdraw_wx_try_start", params)
    }

    fun reportWxStart(enterFrom: WithdrawManager.EnterFrom) {
        val params = JSONObject()
        params.put("enter_from", enterFrom.name)
        LuckyCatConfigManager.getInstance().logAppEvent("withdraw_wx_start", params)
    }

    fun reportWxAuthResult(enterFrom: WithdrawManager.EnterFrom, success: Boolean, reason: String) {
        val params = JSONObject()
        params.put("enter_from", enterFrom.name)
        // The boolean is logged as 1 or 0 under "code", and the reason text under "msg".
        params.put("code", if (success) 1 else 0)
        params.put("msg", reason)
        LuckyCatConfigManager.getInstance().logAppEvent("withdraw_wx_auth_result", params)
    }

    /**
     * The code is logged as given, with no mapping, unlike the 1/0 of the auth result.
     */
    fun reportWxResult(enterFrom: WithdrawManager.EnterFrom, code: Int) {
        val params = JSONObject()

        params.put("enter_from", enterFrom.name)
        params.put("code", code)

        LuckyCatConfigManager.getInstance().logAppEvent("withdraw_wx_result", params)
    }

    @JvmStatic
    fun reportWithdrawStart(enterFrom: WithdrawManager.EnterFrom) {
        val params = JSONObject()
        params.put("enter_from", enterFrom.name)
        LuckyCatConfigManager.getInstance().logAppEvent("withdraw_start", params)
    }

    @JvmStatic
    fun reportWithdrawResult(enterFrom: WithdrawManager.EnterFrom, withdrawType: WithdrawApi.WithdrawChannel, endStatus: WithdrawManager.WithdrawResult) {
        val params = JSONObject()
        params.put("enter_from", enterFrom.name)
        params.put("end_status", endStatus.name)
        params.put("main_type", withdrawType.name)
        LuckyCatConfigManager.getInstance().logAppEvent("withdraw_result", params)
    }
}
