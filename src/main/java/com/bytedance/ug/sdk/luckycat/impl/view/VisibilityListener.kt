/*
 * Reports a do_task_show event for the named task on the first global layout in which the view has
 * any on-screen area, then unregisters itself so each listener sends the event only once.
 */
package com.bytedance.ug.sdk.luckycat.impl.view

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.tt.ug.luckycat.game.EventReporter2

class VisibilityListener constructor (private val view: View, private val taskName: String) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val editRect = Rect()
        val globalVisibleRect = view.getGlobalVisibleRect(editRect)
        if (globalVisibleRect) {
            EventReporter2.reportEvent("do_task_show", "task_name" to taskName)
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
