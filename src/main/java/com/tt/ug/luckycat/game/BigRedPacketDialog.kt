/*
 * Shows a full-screen themed dialog whose content, layout and behaviour are handed to a
 * NewUserRedPacketLogicDelegate through a DialogPageHost wrapping this dialog. The delegate
 * installs the layout first, and the dialog then wires its taps. Back presses and taps outside the
 * inner panel both end in the delegate's finish. Detaching from the window calls the delegate's
 * release.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.bytedance.ug.luckycat_pangle_sdk.R

internal class BigRedPacketDialog(
    activity: Activity,
    model: RedPopupModel,
) : Dialog(activity, R.style.pangrowth_luckycat_dialog) {
    private val mPresenter: PageView

    override fun onBackPressed() {
        super.onBackPressed()
        mPresenter.finish()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mPresenter.release()
    }

    init {
        setOwnerActivity(activity)
        mPresenter = NewUserRedPacketLogicDelegate(DialogPageHost(this), model)
        // The view lookups below run after this call so that they search the installed layout.
        mPresenter.setContentView(R.layout.pangrowth_luckycat_dialog_big_red_packet)

        // This empty listener consumes taps on the panel so they do not fall through to the root's
        // dismissing listener.
        findViewById<RelativeLayout>(R.id.pangrowth_dialog_redpacket_ll)?.setOnClickListener { }

        // A tap on the dimmed area around the panel both dismisses the dialog and lets the
        // delegate finish.
        findViewById<FrameLayout>(R.id.root)?.setOnClickListener {
            dismiss()
            mPresenter.finish()
        }
    }
}
