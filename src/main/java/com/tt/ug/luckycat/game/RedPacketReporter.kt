/*
 * Sends monitor events for red packet milestones through LuckyCatConfigManager. Each method builds
 * a string-valued category map and wraps it in a MonitorEvent with status 0 and its own service
 * name before reporting it. Show and not-show events carry a flag or a reason, while popup, done
 * and reward events carry a code and a message. DEFAULT_CODE and UNKNOWN_VALUE are public and are
 * not used inside this object.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import com.bytedance.ug.sdk.luckycat.api.redpacket.Reason

object RedPacketReporter {

    private const val SHOW_EVENT = "native_red_packet_show"

    private const val NOT_SHOW_EVENT = "native_red_packet_not_show"

    private const val POPUP_RESULT_EVENT = "popup_api_result"

    private const val RED_DONE_EVENT = "red_done_result"

    private const val REWARD_RESULT_EVENT = "get_reward_result"

    const val DEFAULT_CODE = -1

    const val UNKNOWN_VALUE = "unknown"

    fun reportShow(auto: Boolean) {
        val category = HashMap<String, String>()
        // Category values are strings, so the flag is sent as "1" or "0".
        category["auto"] = if (auto) "1" else "0"
        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = SHOW_EVENT
        monitorEvent.status = 0
        monitorEvent.category = category
        LuckyCatConfigManager.getInstance().reportMonitorEvent(monitorEvent)
    }

    fun reportNotShow(reason: Reason) {
        val category = HashMap<String, String>()
        // Only NO_ACTIVITY and DONE_BEFORE get their own label. Any other Reason is sent as
        // upper-case "UNKNOWN", which differs from the lower-case UNKNOWN_VALUE constant.
        val value = when (reason) {
            Reason.NO_ACTIVITY -> "no_activity"
            Reason.DONE_BEFORE -> "done_before"
            else -> "UNKNOWN"
        }
        category["reason"] = value

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = NOT_SHOW_EVENT
        monitorEvent.status = 0
        monitorEvent.category = category
        LuckyCatConfigManager.getInstance().reportMonitorEvent(monitorEvent)
    }

    fun reportPopupResult(code: Int, msg: String) {
        val category = HashMap<String, String>()
        // The code is sent as text; for example, -1 becomes "-1".
        category["code"] = code.toString()
        category["msg"] = msg

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = POPUP_RESULT_EVENT
        monitorEvent.status = 0
        monitorEvent.category = category
        LuckyCatConfigManager.getInstance().reportMonitorEvent(monitorEvent)
    }

    /**
     * Same category shape as reportPopupResult; only the service name tells the two events apart.
     */
    fun reportRedDone(code: Int, msg: String) {
        val category = HashMap<String, String>()
        category["code"] = code.toString()
        category["msg"] = msg

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = RED_DONE_EVENT
        monitorEvent.status = 0
        monitorEvent.category = category
        LuckyCatConfigManager.getInstance().reportMonitorEvent(monitorEvent)
    }

    /**
     * Same category shape as the popup and done reports, sent under the reward service name.
     */
    fun reportGetReward(code: Int, msg: String) {
        val category = HashMap<String, String>()
        category["code"] = code.toString()
        category["msg"] = msg

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = REWARD_RESULT_EVENT
        monitorEvent.status = 0
        monitorEvent.category = category
        LuckyCatConfigManager.getInstance().reportMonitorEvent(monitorEvent)
    }
}
