package com.bytedance.ug.sdk.luckycat.impl.red.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity
import com.tt.ug.luckycat.game.ActivityPageHost
import com.tt.ug.luckycat.game.NewUserRedPacketDoneDelegate
import com.tt.ug.luckycat.game.PageView
import com.tt.ug.luckycat.game.RedPacketModel

/**
 * The opened red packet's result as its own screen; NewUserRedPacketDoneDelegate does the work,
 * as it does for RedPacketDoneDialog.
 */
class RedPacketDoneDialogActivity : BaseActivity() {

    private var mPresenter: PageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing model is left to the delegate, which ends the flow and closes the screen.
        mPresenter = NewUserRedPacketDoneDelegate(ActivityPageHost(this), intent?.getParcelableExtra(KEY_MODEL))
        mPresenter?.setContentView(R.layout.pangrowth_luckycat_dialog_red_done)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        mPresenter?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.show2()
    }

    companion object {
        private const val KEY_MODEL = "model"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from the application context.
         */
        @JvmStatic
        fun start(context: Context, model: RedPacketModel) {
            context.startActivity(Intent(context, RedPacketDoneDialogActivity::class.java).apply {
                putExtra(KEY_MODEL, model)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
