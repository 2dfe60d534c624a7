/*
 * Fetches and shows the reward earned after a timed red-packet ad. The ad extra arrives as a JSON
 * string, is parsed in onCreate and sent to ShortPlayRedPacketPresenter.getReward, and
 * InnerCallback reports the outcome. On success, updateView reveals the amount, posts a
 * TimerRewardEvent on the bus and arms the claim button. That button finishes the screen directly,
 * or after the wallet animation completes. On failure a toast is shown and the screen closes.
 */
package com.bytedance.ug.sdk.luckycat.impl.new_pendant.timer_red_packet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.PendantCallback
import com.tt.ug.luckycat.game.ResultCallback3
import com.tt.ug.luckycat.game.ShortPlayRedPacketPresenter
import com.tt.ug.luckycat.game.TimerRewardEvent
import com.tt.ug.luckycat.game.TimerTaskRewardModel
import org.json.JSONObject
import java.lang.ref.SoftReference

class TimerRedPacketResultActivity : BaseActivity() {

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pangrowth_luckycat_timer_red_packet_result_dialog)
        setFinishOnTouchOutside(false)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Null results both from a missing extra and from a string that is not valid JSON; an
        // empty object such as "{}" parses and goes on to the reward request.
        val adExtra:JSONObject? = intent?.getStringExtra(adExtraKey)?.let {
            try {
                JSONObject(it)
            } catch (t:Throwable){
                Logger.d(logTag, "parse ad data failed, msg = ${t.message}")
                null
            }
        }

        if (adExtra == null) {
            LuckyCatConfigManager.getInstance().showToast(this, resources.getString(R.string.timer_red_packet_ad_view_failed))
            finish()
            return
        }

        // InnerCallback holds only a soft reference, so the pending request does not by itself
        // keep this activity alive.
        ShortPlayRedPacketPresenter.getReward(adExtra, InnerCallback(this))
    }

    /**
     * Back is swallowed, and outside touches are disabled above, so the screen closes only through
     * the claim button, a failed reward request or a missing ad extra.
     */
    override fun onBackPressed() {
        // ignore back pressed.
    }

    private fun updateView(model: TimerTaskRewardModel) {
        Logger.d(logTag, "updateView, $model")

        // Hides the loading indicator and reveals the result layout once the reward is known.
        findViewById<ProgressBar>(R.id.progressbar)!!.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.red_packet_result)!!.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.text_view_real_amount)!!.apply {
            // The amount is in hundredths, so 150 is shown as 1.5.
            text = (model.realRewardAmount.toFloat() / 100f).toString()
        }
        // Finishing is deferred when a wallet service is registered; without one the screen closes
        // at once.
        findViewById<TextView>(R.id.open_red_packet)!!.setOnClickListener {
            Logger.d(logTag, "get reward success.")
            // 调用 wallet 接口回弹动效
            ServiceManager.getInstance().getService(IWalletService::class.java)?.apply {
                // The clicked view is passed as the animation origin; finish waits for onComplete.
                notifyUpdateWallet(
                    CurrentRewardData(
                        goldCount = model.gold,
                        amount = model.amount,
                        walletGoldBalance = model.rewardTotalGoldAmount,
                        walletCashBalance = model.rewardTotalAmount
                    ), it, object : PendantCallback {
                        // The only path that closes the screen when the wallet service exists.
                        override fun onComplete() {
                            Logger.d(logTag, "onComplete")
                            finish()
                        }
                    }
                )
            } ?: kotlin.run {
                Logger.d(logTag, "IWalletService not exist, just finish.")
                finish()
            }
        }

        // Posted as soon as the result is shown, before the user taps the claim button, so
        // listeners receive it even if the wallet animation never completes.
        LuckycatEventBus.getInstance().sendEvent(TimerRewardEvent().apply {
            rewardAmount = model.videoViewingDuration
            rewardDuration = model.residualTaskCount
            Logger.d(logTag, "send TaskUpdateEvent, videoViewingDuration = $rewardAmount, " +
                    "residualTaskCount = $rewardDuration")
        })
    }

    private class InnerCallback(activity: TimerRedPacketResultActivity): ResultCallback3<TimerTaskRewardModel> {
        private val activityRef = SoftReference<TimerRedPacketResultActivity>(activity)
        override fun onSuccess(result: TimerTaskRewardModel) {
            // If the soft reference has been cleared, the result is dropped and only the log line
            // runs.
            val activity = activityRef.get()
            activity?.updateView(result)
            Logger.d(logTag, "InnerCallback onSuccess.")
        }

        override fun onFail(errCode: Int, errMsg: String?) {
            val activity = activityRef.get()
            // As on success, with no live activity nothing is shown and nothing is finished.
            activity?.apply {
                LuckyCatConfigManager.getInstance().showToast(this, resources.getString(R.string.timer_red_packet_get_reward_failed))
                finish()
            }
            Logger.d(logTag, "InnerCallback onFailed. errCode = $errCode, errMsg = $errMsg")
        }
    }

    companion object {
        private const val logTag = "TimerRedPacketResultActivity"
        private const val adExtraKey = "keyAdExtra"

        @JvmStatic
        fun start(context: Context, adExtraData: JSONObject) {

            // JSONObject is not Parcelable, so it travels as its string form and is parsed back in
            // onCreate.
            val adExtraStr = adExtraData.toString()
            context.startActivity(Intent(context, TimerRedPacketResultActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(adExtraKey, adExtraStr)
                Logger.d(logTag, "start TimerRedPacketResultActivity, adExtraData: $adExtraStr")
            })
        }
    }
}
