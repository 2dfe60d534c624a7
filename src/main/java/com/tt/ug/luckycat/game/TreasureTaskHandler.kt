/*
 * Specializes CommonDoneDialog for the treasure task by naming it and logging app events tagged
 * with task_name treasure_task: the primary-action hook logs inspire_ad_again_show and the dismiss
 * hook logs inspire_ad_again_click. Neither hook does anything else.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import org.json.JSONObject

class TreasureTaskHandler(context: Activity) : CommonDoneDialog(context) {
    override fun getTaskName() : String = "treasure_task"
    override fun onPrimaryAction() {
        LuckyCatConfigManager.getInstance().logAppEvent(
            "inspire_ad_again_show",
            JSONObject().apply {
                put("task_name", "treasure_task")
            }
        )
    }

    override fun onDismissed() {
        LuckyCatConfigManager.getInstance().logAppEvent(
            "inspire_ad_again_click",
            JSONObject().apply {
                put("task_name", "treasure_task")
            }
        )
    }
}
