package com.tt.ug.luckycat.game

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import org.json.JSONObject
import java.util.Locale

/**
 * Treasure box entrance: counts down to the box's next opening (cur_time to next_time, seconds)
 * and, when tapped while ready, claims it.
 */
class TreasureBoxPendantView(context: Context) : TaskEntrance(context, "treasure") {

    /** Set in bindView, which runs inside the superclass constructor. */
    private lateinit var statusText: TextView

    private var countDownTimer: CountDownTimer? = null

    init {
        setOnClickListener {
            if (isFastClick()) return@setOnClickListener
            // A ready box is claimed; either way the times that come back restart the countdown.
            checkAndGoReward("treasure") { showStatus(it) }
            EventReporter2.reportEvent("do_task_click", "task_name" to "treasure")
        }
        // bindView has already run in the superclass constructor, so statusText is set by now.
        refresh()
    }

    override fun getLayoutId(): Int = R.layout.luckcat_treasure_box_entrance

    override fun bindView(layout: View) {
        statusText = layout.findViewById<TextView>(R.id.treasure_box_status)!!
    }

    override fun refresh() {
        checkTaskReward("treasure") { showStatus(it) }
    }

    override fun destroy() {
        countDownTimer?.cancel()
        super.destroy()
    }

    private fun showStatus(data: JSONObject?) {
        // Null data leaves the current text and countdown as they are.
        if (data == null) return
        // E.g. cur_time 100 and next_time 225 wait 125 s, shown as 02:05; missing fields read as
        // 0, which shows ready.
        val waitSeconds = data.optLong("next_time") - data.optLong("cur_time")
        // Cancelled before any new state, so two timers never write the text.
        countDownTimer?.cancel()
        if (waitSeconds <= 0) {
            showReady()
            return
        }
        showWait(waitSeconds)
        countDownTimer = object : CountDownTimer(waitSeconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, e.g. 1500 ms shows 00:02, so 00:00 never shows; the ready text comes
                // only from onFinish.
                showWait((millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                showReady()
            }
        }.start()
    }

    private fun showReady() {
        statusText.setText(R.string.luckycat_treasure_box_open)
    }

    /** Minutes and seconds left, e.g. 125 s shows "02:05". */
    private fun showWait(seconds: Long) {
        statusText.text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
