/*
 * Entry points that start a local push run. Each wraps the caller's callback in
 * DelegatingPushCallback, logs a start event and starts a LocalPushController. start waits until
 * ActivityTracker invokes its listener. startFromActivity runs at once, against the given
 * activity.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.SystemClock
import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback
import com.bytedance.ug.sdk.luckycat.api.push.DismissType
import com.bytedance.ug.sdk.luckycat.api.push.EndStatus
import com.bytedance.ug.sdk.luckycat.api.push.PushModel
import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.lang.ref.WeakReference

object LocalPush {
    const val TAG = "LocalPush"
    /**
     * Set only by startFromActivity and cleared by its onEnd. A second dev call made before the
     * first has ended gets PUSH_DUPLICATED and no new controller.
     */
    private var current: LocalPushController? = null

    fun start(callback: AbsPushCallback?) {
        val startTime = SystemClock.elapsedRealtime()

        // The elapsed time since start was called is reported as after_init. For example, if the
        // listener fires 1500 ms after start, after_init is 1500.
        val delayedListener = ActivityTracker.LifeCycleListener {
            val proxy = DelegatingPushCallback(callback)
            val controller = LocalPushController(
                null,
                false,
                proxy
            )
            LocalPushReporter.reportStart(
                LocalPushReporter.INIT_REASON,
                SystemClock.elapsedRealtime() - startTime
            )
            controller.start()
        }
        ActivityTracker.getInstance().addListener(delayedListener)
    }

    fun startFromActivity(activity: Activity, callback: AbsPushCallback?) {
        val proxy = DelegatingPushCallback(callback)

        if (current != null) {
            Logger.d(TAG, "")
            proxy.onEnd(EndStatus.PUSH_DUPLICATED)
            return
        }

        // Only onEnd adds behaviour: it clears current before forwarding, so a later
        // startFromActivity can run. The other callbacks pass straight through to proxy.
        val controller = LocalPushController(WeakReference(activity), true, object : AbsPushCallback() {
            override fun onIntercept(model: PushModel) = proxy.onIntercept(model)
            override fun onShow(model: PushModel) = proxy.onShow(model)
            override fun onClick() = proxy.onClick()
            override fun onDismiss(dismissType: DismissType) = proxy.onDismiss(dismissType)
            override fun onEnd(endStatus: EndStatus) {
                current = null
                proxy.onEnd(endStatus)
            }
        })

        // Dev runs start immediately, so after_init is reported as 0.
        LocalPushReporter.reportStart(LocalPushReporter.DEV_REASON, 0)
        controller.start()
        current = controller
    }
}
