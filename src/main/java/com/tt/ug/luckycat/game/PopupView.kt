/*
 * Describes the sign-in popup UI that the presenter drives; the presenter passes font sizes in
 * pixels and a zero-based index for today.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.view.View

interface PopupView {
    fun setTitle(fontSize: Int, title: CharSequence)
    fun setDayText(fontSize: Int, dayText: CharSequence)
    fun setButtonText(fontSize: Int, buttonText: CharSequence)
    fun showTasks(taskList: List<DayReward>, todayIndex: Int, isSigned: Boolean)
    fun appendTasks(taskList: List<DayReward>, todayIndex: Int)
    fun setConfirmEnabled(enabled: Boolean)
    fun dismiss()
    fun getAnchorView(): View?
    fun getContext(): Context
    fun getActivity(): Activity?
}
