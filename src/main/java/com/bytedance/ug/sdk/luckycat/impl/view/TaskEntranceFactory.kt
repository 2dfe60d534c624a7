/*
 * Builds the task entrance for a task key. Three fixed keys map to their own pendant views, and
 * any key containing the crosszone_zlink marker becomes an app pendant whose icon URL is read from
 * the settings task JSON. Every other key throws. Before returning, it hooks a VisibilityListener
 * onto the entrance's view so that the show event fires once the view first becomes visible.
 */
package com.bytedance.ug.sdk.luckycat.impl.view

import android.content.Context
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.view.ITaskEntrance
import com.tt.ug.luckycat.game.AppPendantView
import com.tt.ug.luckycat.game.MealPendantView
import com.tt.ug.luckycat.game.SettingsManager
import com.tt.ug.luckycat.game.SignInPendantEntrance
import com.tt.ug.luckycat.game.TreasureBoxPendantView
import org.json.JSONObject

object TaskEntranceFactory {

    fun create(context: Context, taskKey: String): ITaskEntrance {
        val entrance: ITaskEntrance = when (taskKey) {
            "sign_in" -> {
                SignInPendantEntrance(context)
            }
            "meal" -> {
                MealPendantView(context)
            }
            "treasure" -> {
                TreasureBoxPendantView(context)
            }
            else -> {
                // Matching is by substring, so a key such as crosszone_zlink_a is accepted. Its
                // icon is looked up as taskData[taskKey].icon_url, and a missing entry, a blank
                // url or a JSON parse error all leave iconUrl empty.
                if (taskKey.contains("crosszone_zlink")) {
                    var iconUrl = ""
                    try {
                        val taskData = SettingsManager.instance.getTaskData()
                        if (!TextUtils.isEmpty(taskData)) {
                            val jsonObject = JSONObject(taskData)
                            val taskItem = jsonObject.optJSONObject(taskKey)
                            val url = taskItem?.optString("icon_url") ?: ""
                            if (!TextUtils.isEmpty(url)) {
                                iconUrl = url
                            }
                        }
                    } catch (e: Exception) {
                        // fall back to an empty icon url
                    }
                    AppPendantView(context, taskKey, iconUrl)
                } else {
                    throw Exception("Only accept [TaskKey.TASK_KEY_SIGN | TaskKey.TASK_KEY_TREASURE | TaskKey.TASK_KEY_MEAL]")
                }
            }
        }
        val view = entrance.view
        view.viewTreeObserver.addOnGlobalLayoutListener(VisibilityListener(view, taskKey))
        return entrance
    }

}
