package com.bytedance.ug.sdk.luckycat.impl.red.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity
import com.tt.ug.luckycat.game.ActivityPageHost
import com.tt.ug.luckycat.game.NewUserRedPacketLogicDelegate
import com.tt.ug.luckycat.game.PageView
import com.tt.ug.luckycat.game.RedPopupModel

/**
 * The new-user red packet as its own screen, for when no dialog can be shown over an activity;
 * NewUserRedPacketLogicDelegate does the work, as it does for BigRedPacketDialog.
 */
class RedPacketDialogActivity : BaseActivity() {

    private var mPresenter: PageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing model is left to the delegate, which ends the flow and closes the screen.
        mPresenter = NewUserRedPacketLogicDelegate(ActivityPageHost(this), intent?.getParcelableExtra(KEY_MODEL))
        mPresenter?.setContentView(R.layout.pangrowth_luckycat_dialog_big_red_packet)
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
        fun start(context: Context, model: RedPopupModel) {
            context.startActivity(Intent(context, RedPacketDialogActivity::class.java).apply {
                putExtra(KEY_MODEL, model)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
