/*
 * Builds wallet pendant widgets, keeps weak references to each one it builds, and animates a
 * reward flying from an anchor view into the single visible pendant. createPendantView fetches
 * fresh wallet data through WalletManager and, whether that fetch succeeds or fails, hands the
 * caller a PendantView wrapping a new widget. showPendant adds a full-screen overlay window to the
 * anchor's activity, starts the flight animation and updates all tracked widgets 600 ms later. If
 * no single pendant is visible, no activity is found or the animation does not start, it updates
 * them at once and completes the callback itself.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IWalletPendantView
import com.bytedance.ug.sdk.luckycat.utils.ContextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.TextSizeUtils.onViewFirstShow
import org.json.JSONObject
import java.lang.ref.WeakReference

internal object PendantManager {
    /**
     * Bound to the main looper, so the delayed refresh posted by showPendant runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 创建钱包浮标
     */
    private class PendantCreatedCallback(private val pendantManager: PendantManager, private val callback: IPendantViewCreatedCallback<IWalletPendantView>) : IGetRewardOneTimeCallback {
        // Wraps one widget built from the application context and the given reward data; the first
        // time the widget is shown it logs a show event.
        class PendantView(private val owner: PendantCreatedCallback, data: CurrentRewardData) : IWalletPendantView {
            private val pendant = PendantManager.buildPendant(LuckyCatConfigManager.getInstance().appContext, data)

            init {
                pendant.onViewFirstShow {
                    // report show event
                    LuckyCatConfigManager.getInstance().logAppEvent("withdraw_widget_show", JSONObject())
                }
            }

            /**
             * Applies refreshed data only to this wrapper's widget; a failed query leaves the
             * widget unchanged.
             */
            private class RefreshCallback(val view: PendantView) : IGetRewardOneTimeCallback {
                override fun onSuccess(currentRewardData: CurrentRewardData?) {
                    currentRewardData?.let {
                        view.pendant.updateData(it, true, true)
                    }
                }

                override fun onFailed(errorCode: Int, errMsg: String?) {
                }
            }

            override fun getView(): View {
                return pendant
            }

            /**
             * Only stops tracking the widget, so later global refreshes and flights skip it; the
             * view is not detached here.
             */
            override fun destroy() {
                PendantManager.removePendantView(pendant)
            }

            override fun refresh() {
                WalletManager.getWallet(true, RefreshCallback(this))
            }
        }

        override fun onSuccess(currentRewardData: CurrentRewardData) {
            deliverPendant(currentRewardData)
        }

        override fun onFailed(errorCode: Int, errMsg: String?) {
            // Falls back to the last cached reward, or to a reward built from zeros if none is
            // cached, so the caller always receives a pendant.
            val rewardData = WalletManager.currentReward ?: CurrentRewardData(0, 0, 0, 0)
            deliverPendant(rewardData)
        }

        private fun deliverPendant(data: CurrentRewardData) {
            val pendant = PendantView(this, data)
            callback.onSuccess(pendant)
        }

    }

    private fun buildPendant(context: Context, data: CurrentRewardData): PendantWidget {
        val pendant = PendantWidget(context)
        pendant.updateData(data, false, false)
        // A weak reference lets the widget be collected once nothing else holds it; cleared
        // entries are not removed but skipped by mapNotNull at each use.
        pendantViews.add(WeakReference(pendant))
        return pendant
    }

    fun createPendantView(callback: IPendantViewCreatedCallback<IWalletPendantView>) {
        WalletManager.getWallet(true, PendantCreatedCallback(this, callback))
    }

    internal fun removePendantView(view: PendantWidget) {
        // Matches by identity and removes every entry pointing at this widget; filtering into a
        // new list first avoids changing pendantViews while iterating it.
        pendantViews.filter { it.get() === view }.forEach { pendantViews.remove(it) }
    }

    internal class RefreshPendantsRunnable(private val pendant: PendantWidget, private val anchor: View, private val callback: PendantCallback, private val data: CurrentRewardData) : Runnable {
        override fun run() {
            // Updates every live tracked widget, not just the animated one, passing true and false
            // where refreshPendants passes true and true.
            pendantViews.mapNotNull{ it.get() }.forEach{ it.updateData(data, true, false) }
        }
    }

    internal fun refreshPendants(currentRewardData: CurrentRewardData) {
        pendantViews.mapNotNull{ it.get() }.forEach{ it.updateData(currentRewardData, true, true) }
    }

    /**
     * Handed to animateFlight; when invoked it removes the overlay window and completes the
     * callback.
     */
    private class RemoveViewAction(private val windowManager: WindowManager, private val overlay: PendantOverlay, private val pendant: PendantWidget, private val anchor: View, private val callback: PendantCallback, private val data: CurrentRewardData) : Function0<Unit> {
        override fun invoke() {
            removeAndDismiss()
        }

        private fun removeAndDismiss() {
            // Any exception from removeView, such as when the overlay is no longer attached, is
            // swallowed so the callback below still runs.
            runCatching {
                windowManager.removeView(overlay)
            }

            callback.onComplete()
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Animation fly
    // ///////////////////////////////////////////////////////////////////////////

    private val pendantViews = ArrayList<WeakReference<PendantWidget>>()

    private fun findVisiblePendant(): PendantWidget? {
        val visiblePendants = mutableListOf<PendantWidget>()
        val rect = Rect()
        pendantViews.mapNotNull { it.get() }.forEach {
            rect.setEmpty()
            // isShown requires this view and all its ancestors to be visible, and
            // getGlobalVisibleRect returns false when no part of it is on screen.
            if (it.isShown && it.getGlobalVisibleRect(rect)) {
                visiblePendants.add(it)
            }
        }

        // Returns a pendant only when exactly one is visible; with none or with several, e.g. two,
        // it returns null and showPendant skips the animation.
        return if (visiblePendants.size == 1) visiblePendants.first() else null
    }

    internal fun showPendant(currentRewardData: CurrentRewardData, anchor: View, callback: PendantCallback) {
        findVisiblePendant()?.let {
            val activity = ContextUtils.getActivity(anchor.context)

            if (activity == null) {

                Logger.d("entryview not activity context")

            } else {
                val windowManager = activity.windowManager

                val overlay = PendantOverlay(activity)
                val params = WindowManager.LayoutParams()
                params.height = -1
                params.width = -1
                params.flags = 8
                params.format = PixelFormat.TRANSLUCENT
                // Added through the activity's own window manager so the overlay sits over that
                // activity.
                windowManager.addView(overlay, params)

                // Only when animateFlight returns true is completion left to RemoveViewAction.
                val ok = overlay.animateFlight(anchor, it, RemoveViewAction(windowManager, overlay, it, anchor, callback, currentRewardData))

                if (ok) {
                    // Returning skips the immediate refresh and completion below; the widgets
                    // instead update 600 ms later.
                    handler.postDelayed(RefreshPendantsRunnable(it, anchor, callback, currentRewardData), 600)
                    return
                }
            }
        }
        // Reached when no single pendant is visible, the anchor has no activity, or the animation
        // did not start.
        refreshPendants(currentRewardData)
        callback.onComplete()
    }
}
