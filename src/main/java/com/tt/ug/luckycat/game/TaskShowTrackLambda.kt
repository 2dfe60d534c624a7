/*
 * Reports a do_task_show event whose task_name is the given taskKey when invoked.
 * PendantViewFactory creates one per app pendant, so each task key is tracked under its own name.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback

class TaskShowTrackLambda(
    private val context: Context,
    private val taskKey: String,
    private val callback: IPendantViewCreatedCallback<*>
) :
    Function0<Unit> {
    override fun invoke() {
        trackShow()
    }

    private fun trackShow() {
        EventReporter2.reportEvent("do_task_show", "task_name" to taskKey)
    }




}
