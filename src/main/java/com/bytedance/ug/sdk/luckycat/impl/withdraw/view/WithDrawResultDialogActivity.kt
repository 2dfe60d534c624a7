package com.bytedance.ug.sdk.luckycat.impl.withdraw.view

import android.content.Context
import android.content.Intent
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.tt.ug.luckycat.game.ActivityPageHost
import com.tt.ug.luckycat.game.PageView
import com.tt.ug.luckycat.game.PageViewActivity
import com.tt.ug.luckycat.game.WithdrawApi.WithdrawChannel
import com.tt.ug.luckycat.game.WithdrawDialogPresenter

/**
 * The withdraw-success result as its own screen; WithdrawDialogPresenter does the work (and closes
 * it after 3 s), as it does for WithdrawDialog.
 */
class WithDrawResultDialogActivity : PageViewActivity() {

    // An amount of 0 (none given) makes the presenter end the flow and close the screen.
    override fun createPresenter(host: ActivityPageHost): PageView {
        val amount = intent?.getIntExtra(KEY_AMOUNT, 0) ?: 0
        // A missing extra or one of another type falls back to WX.
        val type = intent?.getSerializableExtra(KEY_TYPE) as? WithdrawChannel ?: WithdrawChannel.WX
        return WithdrawDialogPresenter(host, amount, type).apply {
            setContentView(R.layout.pangrowth_luckycat_dialog_withdraw)
        }
    }

    companion object {
        /**
         * start() writes these extras and createPresenter() reads them, so both must use the same
         * keys.
         */
        private const val KEY_AMOUNT = "amount"
        private const val KEY_TYPE = "withdraw_type"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from the application context.
         */
        @JvmStatic
        fun start(context: Context, amount: Int, type: WithdrawChannel) {
            context.startActivity(Intent(context, WithDrawResultDialogActivity::class.java).apply {
                putExtra(KEY_AMOUNT, amount)
                // The channel travels as a Serializable extra and is read back with
                // getSerializableExtra.
                putExtra(KEY_TYPE, type)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
