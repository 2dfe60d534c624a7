/*
 * Drives the withdrawal dialog's content: it installs the layout through the host, binds its
 * views, labels the channel and reports the dialog to RedManager. A positive amount is shown and
 * fades in two steps before the dialog closes itself after three seconds. Any other amount closes
 * at once. The close button and finish both report a dismiss and a successful withdrawal end, and
 * the close button may run a configured countdown.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.tt.ug.luckycat.game.WithdrawApi.WithdrawChannel

internal class WithdrawDialogPresenter(
    private val host: DialogHost,
    private val amount: Int,
    private val withdrawType: WithdrawChannel,
) : IExposeView, PageView {
    /**
     * Must be assigned before setContentView, or the "show" event is not delivered.
     */
    override var mEventListener: IEventListener? = null
    /**
     * These views are bound in bindViews, so reading them before setContentView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var withdraw_channel_hint: TextView
    private lateinit var withdraw_pay_hint: TextView
    private lateinit var pangrowth_dialog_withdraw_money_text: TextView
    private lateinit var pangrowth_dialog_withdraw_step_2: LinearLayout
    private lateinit var pangrowth_dialog_withdraw_step_3: LinearLayout
    private lateinit var pangrowth_dialog_withdraw_close: CountDownView

    override fun setContentView(layoutResID: Int) {
        host.setContentView(layoutResID)
        // Binding has to follow the host's layout and precede applyWithdrawType, which writes to
        // these views.
        bindViews()

        host.setCancelOnTouchOutside()
        host.lockPortraitOrientation()

        mEventListener?.onEvent("show", null)
        applyWithdrawType()
        // For an amount of 0 or less, the animation and onShow are skipped and the end is reported
        // as unknown. The close button and countdown below are still wired.
        if (amount > 0) {
            showRewardAnimation()
            RedManager.onShow(DialogType.WITHDRAW)
        } else {
            host.finish()
            RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
        }
        pangrowth_dialog_withdraw_close.setOnClickListener {
            RedManager.onCloseClick(DialogType.WITHDRAW)
            host.finish()
            RedManager.onDismiss(DialogType.WITHDRAW)
            RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_SUCCESS)
        }

        // A type of 0 leaves the countdown off, type 1 passes true as the second argument, and any
        // other value passes false.
        if (SettingsManager.dialogCloseType != 0) {
            pangrowth_dialog_withdraw_close.startCountDown(
                SettingsManager.dialogCloseCountDown,
                SettingsManager.dialogCloseType == 1,
            )
        }
    }

    private fun bindViews() {
        withdraw_channel_hint = host.findViewById(R.id.withdraw_channel_hint)
        withdraw_pay_hint = host.findViewById(R.id.withdraw_pay_hint)
        pangrowth_dialog_withdraw_money_text = host.findViewById(R.id.pangrowth_dialog_withdraw_money_text)
        pangrowth_dialog_withdraw_step_2 = host.findViewById(R.id.pangrowth_dialog_withdraw_step_2)
        pangrowth_dialog_withdraw_step_3 = host.findViewById(R.id.pangrowth_dialog_withdraw_step_3)
        pangrowth_dialog_withdraw_close = host.findViewById(R.id.pangrowth_dialog_withdraw_close)
    }

    override fun release() {
    }

    private fun applyWithdrawType() {
        // Only ALIPAY replaces the hint texts; other channels keep the layout's own text.
        when (withdrawType) {
            WithdrawChannel.ALIPAY -> {
                withdraw_channel_hint.text = host.getContext().resources.getString(R.string.withdraw_type_title_alipay)
                withdraw_pay_hint.text = host.getContext().getString(R.string.withdraw_hint_alipay)
            }
            else -> {
            }
        }
    }

    private fun showRewardAnimation() {
        pangrowth_dialog_withdraw_money_text.text = RedUtils.formatAmount(amount)
        // The steps are made visible but transparent so they can fade in. Step 2 fades in over 700
        // to 1000 ms and step 3 over 1700 to 2000 ms.
        pangrowth_dialog_withdraw_step_2.alpha = 0f
        pangrowth_dialog_withdraw_step_2.visibility = View.VISIBLE
        pangrowth_dialog_withdraw_step_3.alpha = 0f
        pangrowth_dialog_withdraw_step_3.visibility = View.VISIBLE
        pangrowth_dialog_withdraw_step_2.animate()?.alpha(1f)?.setDuration(300)?.setStartDelay(700)?.start()
        pangrowth_dialog_withdraw_step_3.animate()?.alpha(1f)?.setDuration(300)?.setStartDelay(1700)?.start()
        // At 3000 ms, after both fades end, the dialog closes and reports the same dismiss and end
        // as the close button, but without onCloseClick.
        Handler(Looper.getMainLooper()).postDelayed({
            host.finish()
            RedManager.onDismiss(DialogType.WITHDRAW)
            RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_SUCCESS)
        }, 3000)
    }

    /**
     * Only reports to RedManager; the dialog does its own dismissing before or around this call.
     */
    override fun finish() {
        RedManager.onDismiss(DialogType.WITHDRAW)
        RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_SUCCESS)
    }
}
