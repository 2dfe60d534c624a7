/*
 * Shows a dialog-style screen with a timed red packet's maximum cash amount and, when the user
 * opens it, plays a rewarded video ad for that packet. The screen subscribes to the event bus only
 * when the ad is requested and waits for an AdResultEvent. It then either hands the shared adExtra
 * object to TimerRedPacketResultActivity or shows a toast, and finishes in either case. The
 * listener is removed again in onDestroy.
 */
package com.bytedance.ug.sdk.luckycat.impl.new_pendant.timer_red_packet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.eventbus.IBusListener
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus
import com.tt.ug.luckycat.game.AdResultEvent
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.ShortPlayRedPacketPresenter
import com.tt.ug.luckycat.game.TimerTaskModel
import org.json.JSONObject

class TimerRedPacketActivity : BaseActivity(), IBusListener {

    private val eventBus: LuckycatEventBus = LuckycatEventBus.getInstance()
    /**
     * Read once from the launching intent; a missing model makes onCreate finish before any view
     * is wired.
     */
    private var model: TimerTaskModel? = null
    /**
     * Starts empty; the same instance is given to the ad call and, on success, handed to the
     * result screen.
     */
    private var adExtra: JSONObject = JSONObject()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pangrowth_luckycat_timer_red_packet_dialog)
        setFinishOnTouchOutside(false)
        // Portrait is requested only below Android O; on O and later no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        model = intent?.getParcelableExtra(modelKey)
        if (model == null) {
            Logger.d(logTag, "not set data model, finish TimerRedPacketActivity.")
            finish()
            return
        }
        findViewById<TextView>(R.id.textview_max_amount)!!.apply {
            // The amount is in hundredths, so 250 is shown as 2.5.
            text = (model?.availableCashMaxAmount?.toFloat()?.div(100f)).toString()
        }

        findViewById<View>(R.id.image_view_close)!!.setOnClickListener {
            Logger.d(logTag, "TimerRedPacketActivity close onClick.")
            finish()
        }

        findViewById<View>(R.id.image_view_open_red_packet)!!.setOnClickListener {
            Logger.d(logTag, "open timer red packet.")
            // Registering here, rather than in onCreate, means AdResultEvents are received only
            // after the user has asked for the ad.
            eventBus.addListener(this@TimerRedPacketActivity)
            ShortPlayRedPacketPresenter.startExcitingVideoAd(
                this@TimerRedPacketActivity,
                model?.adRit,
                adExtra,
                "timer_red_packet")
        }
    }

    override fun onBusEvent(event: LuckycatEvent?){
        // Other event types are ignored and leave the screen open; any AdResultEvent ends it
        // through the finish() call below.
        if (event is AdResultEvent) {
            when(event.resultCode) {
                AdResultEvent.ResultCode.SUCCESS -> {
                    Logger.d(logTag, "ad close, go to result dialog.")
                    TimerRedPacketResultActivity.start(this, adExtra)
                }
                AdResultEvent.ResultCode.LOAD_FAILED -> {
                    LuckyCatConfigManager.getInstance().showToast(this, resources.getString(R.string.timer_red_packet_ad_load_failed))
                }
                else -> {
                    Logger.d(logTag, "received ExcitingVideoAdEvent. code = ${event.resultCode}")
                    LuckyCatConfigManager.getInstance().showToast(this, resources.getString(R.string.timer_red_packet_ad_show_failed))
                }
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addListener in the open click, so the bus stops delivering events to a
        // destroyed activity.
        eventBus.removeListener(this)
    }

    companion object {
        private const val logTag = "TimerRedPacketActivity"
        private const val modelKey = "keyModel"

        @JvmStatic
        fun start(context: Context, model: TimerTaskModel) {
            context.startActivity(Intent(context, TimerRedPacketActivity::class.java).apply {
                // Android refuses to start an activity from a context that is not an Activity
                // unless this flag is set.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(modelKey, model)
            })
        }
    }
}
