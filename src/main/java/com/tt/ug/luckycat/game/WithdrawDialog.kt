/*
 * Shows a full-screen themed withdrawal dialog for a given amount and channel, handing its content
 * to a WithdrawDialogPresenter through a DialogPageHost wrapping this dialog. The presenter
 * installs the layout before the panel and root are looked up. Back presses and outside taps call
 * the presenter's finish, and detaching calls its release.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.bytedance.ug.luckycat_pangle_sdk.R
import com.tt.ug.luckycat.game.WithdrawApi.WithdrawChannel

internal class WithdrawDialog(
    activity: Activity,
    amount: Int,
    withdrawType: WithdrawChannel,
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
        mPresenter = WithdrawDialogPresenter(DialogPageHost(this), amount, withdrawType)
        mPresenter.setContentView(R.layout.pangrowth_luckycat_dialog_withdraw)
        setOwnerActivity(activity)

        // The empty listener keeps taps on the panel from reaching the root's dismiss listener.
        findViewById<RelativeLayout>(R.id.pangrowth_luckycat_withdraw_dialog_container)?.setOnClickListener { }

        // Tapping outside the panel dismisses the dialog and reports the end through the
        // presenter.
        findViewById<FrameLayout>(R.id.root)?.setOnClickListener {
            dismiss()
            mPresenter.finish()
        }
    }
}
