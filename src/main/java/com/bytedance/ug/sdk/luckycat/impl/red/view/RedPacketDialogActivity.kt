package com.bytedance.ug.sdk.luckycat.impl.red.view

import android.content.Context
import android.content.Intent
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.tt.ug.luckycat.game.ActivityPageHost
import com.tt.ug.luckycat.game.NewUserRedPacketLogicDelegate
import com.tt.ug.luckycat.game.PageView
import com.tt.ug.luckycat.game.PageViewActivity
import com.tt.ug.luckycat.game.RedPopupModel

/**
 * The new-user red packet as its own screen, for when no dialog can be shown over an activity;
 * NewUserRedPacketLogicDelegate does the work, as it does for BigRedPacketDialog.
 */
class RedPacketDialogActivity : PageViewActivity() {

    // A missing model is left to the delegate, which ends the flow and closes the screen.
    override fun createPresenter(host: ActivityPageHost): PageView =
        NewUserRedPacketLogicDelegate(host, intent?.getParcelableExtra(KEY_MODEL)).apply {
            setContentView(R.layout.pangrowth_luckycat_dialog_big_red_packet)
        }

    companion object {
        /**
         * The key only lives inside one intent, so it only has to match between start and
         * createPresenter.
         */
        private const val KEY_MODEL = "model"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from the application context.
         */
        @JvmStatic
        fun start(context: Context, model: RedPopupModel) {
            // Returns at once; the screen appears when the system starts it.
            context.startActivity(Intent(context, RedPacketDialogActivity::class.java).apply {
                // createPresenter reads this back with getParcelableExtra under KEY_MODEL, so both
                // sides must use the same key.
                putExtra(KEY_MODEL, model)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
