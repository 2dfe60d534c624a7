/*
 * Sends one analytics event for each stage of a local push run through
 * LuckyCatConfigManager.logAppEvent. Each method fills a new JSONObject that carries the reason
 * DEV_REASON or INIT_REASON chosen by the caller. If put throws, the stack trace is printed and
 * the event is still logged with the fields added before the failure.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.push.DismissType
import com.bytedance.ug.sdk.luckycat.api.push.EndStatus
import org.json.JSONObject

object LocalPushReporter {
    const val DEV_REASON = "dev"
    const val INIT_REASON = "init"

    /**
     * after_init is the milliseconds between LocalPush.start and the tracker listener firing; dev
     * runs pass 0.
     */
    fun reportStart(reason: String, afterInit: Long) {
        val extra = JSONObject()
        try {
            extra.put("reason", reason)
            extra.put("after_init", afterInit)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("local_push_start", extra)
    }

    fun reportApiStart(reason: String) {
        val extra = JSONObject()
        try {
            extra.put("reason", reason)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("local_push_api_start", extra)
    }

    /**
     * code is 0 when the load succeeds and the MessageManager error code otherwise. has_push is 1
     * only when an entity came back.
     */
    fun reportApiFinish(reason: String, code: Int, hasPush: Boolean) {
        val extra = JSONObject()
        try {
            extra.put("reason", reason)
            extra.put("code", code)
            extra.put("has_push", if (hasPush) 1 else 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("local_push_api_finish", extra)
    }

    /**
     * The show and click events use pangrowth_-prefixed names and carry the entity type. The other
     * events use local_push_ names and carry no type.
     */
    fun reportShow(reason: String, entity: PushEntity) {
        val extra = JSONObject()
        try {
            extra.put("type", entity.type)
            extra.put("reason", reason)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_local_push_show", extra)
    }

    fun reportClick(reason: String, entity: PushEntity) {
        val extra = JSONObject()
        try {
            extra.put("type", entity.type)
            extra.put("reason", reason)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_local_push_clicked", extra)
    }

    /**
     * dismiss_type and end_status hold the enum constant names, for example CLICK or
     * PUSH_DISMISS_CLICK.
     */
    fun reportDismiss(reason: String, dismissType: DismissType) {
        val extra = JSONObject()
        try {
            extra.put("reason", reason)
            extra.put("dismiss_type", dismissType.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("local_push_dismiss", extra)
    }

    fun reportEnd(reason: String, endStatus: EndStatus) {
        val extra = JSONObject()
        try {
            extra.put("reason", reason)
            extra.put("end_status", endStatus.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("local_push_end", extra)
    }

    /**
     * visible is sent as 1 or 0, matching the numeric style of has_push.
     */
    fun reportVisibility(reason: String, visible: Boolean) {
        val extra = JSONObject()
        try {
            extra.put("reason", reason)
            extra.put("visible", if (visible) 1 else 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LuckyCatConfigManager.getInstance().logAppEvent("local_push_visibility", extra)
    }
}
