/*
 * Shows a full-screen themed dialog after a red packet is done, handing content and behaviour to a
 * NewUserRedPacketDoneDelegate through a DialogPageHost wrapping this dialog. The delegate
 * installs the layout before the dialog looks up its panel and root views. Back presses and taps
 * outside the panel call the delegate's finish, and detaching from the window calls its release.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.bytedance.ug.luckycat_pangle_sdk.R

internal class RedPacketDoneDialog(
    activity: Activity, val model: RedPacketModel,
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
        mPresenter = NewUserRedPacketDoneDelegate(DialogPageHost(this), model)
        mPresenter.setContentView(R.layout.pangrowth_luckycat_dialog_red_done)
        val rl = findViewById<RelativeLayout>(R.id.pangrowth_dialog_redpacket_done_ll)
        // The empty listener swallows taps on the panel so only taps outside it reach the root
        // listener.
        rl?.setOnClickListener { }
        val rt = findViewById<FrameLayout>(R.id.root)
        // The root is nullable here if the layout lacks that id, in which case outside taps do
        // nothing.
        rt?.setOnClickListener {
            dismiss()
            mPresenter.finish()
        }
    }
}
