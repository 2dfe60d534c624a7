package com.tt.ug.luckycat.game

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bytedance.ug.luckycat_pangle_sdk.R

/**
 * Entrance for an app task (cross-zone zlink): shows the task's icon through the host's image
 * loader and, when tapped, checks the task and opens it.
 */
class AppPendantView(context: Context, taskKey: String, iconUrl: String) : TaskEntrance(context, taskKey) {

    /** Set in bindView, which runs inside the superclass constructor. */
    private lateinit var iconView: ImageView

    init {
        LuckyCatConfigManager.getInstance().loadImageWithFallback(iconUrl, iconView, null)
        setOnClickListener {
            // Taps rejected by isFastClick neither open the task nor report the click.
            if (isFastClick()) return@setOnClickListener
            checkAndGoReward(taskKey)
            EventReporter2.reportEvent("do_task_click", "task_name" to taskKey)
        }
    }

    override fun getLayoutId(): Int = R.layout.luckcat_app_pendant_entrance

    override fun bindView(layout: View) {
        // A layout without app_pendant_icon throws here, during construction.
        iconView = layout.findViewById<ImageView>(R.id.app_pendant_icon)!!
    }
}
