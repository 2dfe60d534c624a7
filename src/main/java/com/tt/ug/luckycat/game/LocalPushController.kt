/*
 * Fetches at most one popup entry from MessageManager and shows it as a full-width banner window
 * at the top of an activity. Every outcome is reported to LocalPushReporter and to the caller's
 * AbsPushCallback. Control runs from start to the load callback, then to showPush. showPush waits
 * entity.delay seconds on the main handler, checks whether it may show, builds LocalPushView, adds
 * it through WindowManager, then schedules an auto-dismiss after showTime seconds and a visibility
 * probe after 200 ms. The view listener and the timeout share isShowing and requestDismiss, so a
 * timeout that fires while the banner is showing defers closing until the view reports a
 * dismissal.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback
import com.bytedance.ug.sdk.luckycat.api.push.DismissType
import com.bytedance.ug.sdk.luckycat.api.push.EndStatus
import com.bytedance.ug.sdk.luckycat.api.push.PushModel
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils
import com.tt.ug.luckycat.game.LocalPushReporter.reportApiFinish
import com.tt.ug.luckycat.game.LocalPushReporter.reportApiStart
import com.tt.ug.luckycat.game.LocalPushReporter.reportClick
import com.tt.ug.luckycat.game.LocalPushReporter.reportDismiss
import com.tt.ug.luckycat.game.LocalPushReporter.reportEnd
import com.tt.ug.luckycat.game.LocalPushReporter.reportShow
import com.tt.ug.luckycat.game.LocalPushReporter.reportVisibility
import java.lang.ref.WeakReference

/**
 * dev picks three things: the report reason, the popup type to load, and whether activityRef is
 * tried before the tracked current activity.
 */
class LocalPushController(
    val activityRef: WeakReference<Activity>?, // Activity 的弱引用
    val dev: Boolean,
    val callback: AbsPushCallback
) {
    /**
     * All delayed work here runs on the UI thread through this handler.
     * removeCallbacksAndMessages(null) therefore cancels both the pending timeout and the
     * visibility probe together.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun start() {
        reportApiStart(if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON)

        // The dev path asks for "custom_push"; the init path asks for "init_push".
        val type = if (dev) "custom_push" else "init_push"
        MessageManager.loadPopups(type, object : MessageManager.Callback<PushEntity> {
            override fun onSuccess(entity: PushEntity?) {
                reportApiFinish(
                    if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                    0,
                    entity != null
                )
                // A null entity counts as a successful call with nothing to show: has_push is 0
                // and the run ends with PUSH_EMPTY.
                if (entity != null) {
                    showPush(entity)
                } else {
                    reportEnd(
                        if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                        EndStatus.PUSH_EMPTY
                    )
                    callback.onEnd(EndStatus.PUSH_EMPTY)
                }
            }

            // Only code reaches the reports; msg is not used.
            override fun onError(code: Int, msg: String) {
                reportApiFinish(
                    if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                    code,
                    false
                )
                reportEnd(
                    if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                    EndStatus.PUSH_API_ERROR
                )
                callback.onEnd(EndStatus.PUSH_API_ERROR)
            }
        })
    }

    private fun showPush(entity: PushEntity) {
        // Waits entity.delay seconds before the checks below, so a delay of 3 means 3000 ms. The
        // checks use the activity state at that later moment, not at load time.
        handler.postDelayed({
            val isTop = ActivityTracker.getInstance().currentActivity != null

            // Passes if the tracker has a current activity or activityRef holds an activity that
            // is neither destroyed nor finishing. Init runs pass null for activityRef, so for them
            // only the tracker counts.
            if (!isTop && activityRef?.get()?.takeIf { !it.isDestroyed && !it.isFinishing } == null) {
                reportEnd(
                    if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                    EndStatus.PUSH_NO_TOP_ACTIVITY
                )
                callback.onEnd(EndStatus.PUSH_NO_TOP_ACTIVITY)
                return@postDelayed
            }
            // A positive task page count means a LuckyCat page is already open, and the banner is
            // skipped.
            if (LuckyCatSession.getTaskPageCount() > 0) {
                reportEnd(
                    if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                    EndStatus.PUSH_ALREADY_IN_LUCKYCAT
                )
                callback.onEnd(EndStatus.PUSH_ALREADY_IN_LUCKYCAT)
                return@postDelayed
            }

            // A true return from the caller's onIntercept vetoes the banner before any view is
            // built.
            if (callback.onIntercept(PushModel(entity.type, entity.title, entity.content))) {
                reportEnd(
                    if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                    EndStatus.PUSH_INTERCEPTED
                )
                callback.onEnd(EndStatus.PUSH_INTERCEPTED)
                return@postDelayed
            }

            // Prefers a live activityRef and falls back to the tracker's current activity. The !!
            // below relies on the check above having found one of them.
            val targetActivity: Activity? = activityRef?.get()?.takeIf {
                !it.isDestroyed && !it.isFinishing
            } ?: ActivityTracker.getInstance().currentActivity

            val realActivity = targetActivity!!
            val view = LocalPushView(realActivity)
            view.setTitle(entity.title)
            view.setContent(entity.content)
            // The entry's schema URL is built with the bar and status bar hidden and without
            // encoding, then resolved against the configured page base URL and task tab URL.
            view.setSchema(
                UrlUtils.toSchema(
                    SchemaModel.Builder()
                        .setUrl(entity.schema)
                        .setHideBar(true)
                        .setHideStatusBar(true)
                        .setNeedEncode(false)
                        .build(),
                    LuckyCatConfigManager.getInstance().getPageBaseUrl(),
                    LuckyCatConfigManager.getInstance().getTaskTabUrl()
                )
            )
            view.setBtn(entity.btn)

            // Select icon based on type
            val defaultIcon = when (entity.type) {
                "signinPush" -> realActivity.getDrawable(R.drawable.luckycat_push_icon_sign_in)!!
                "coinPush" -> realActivity.getDrawable(R.drawable.luckycat_push_icon_coin)!!
                "redpackPush" -> realActivity.getDrawable(R.drawable.luckycat_push_icon_redpack)!!
                "task" -> realActivity.getDrawable(R.drawable.luckycat_push_icon_notifaction)!!
                "withdrawPush" -> realActivity.getDrawable(R.drawable.luckycat_push_icon_withdraw)!!
                else -> realActivity.getDrawable(R.drawable.luckycat_push_icon_notifaction)!!
            }

            // Types not matched above fall back to the notification drawable. A non-blank icon URL
            // is loaded with that drawable passed as the fallback; a null or blank URL sets the
            // drawable directly.
            val iconUrl = entity.icon
            if (!iconUrl.isNullOrBlank()) {
                view.loadImage(iconUrl, defaultIcon)
            } else {
                view.setIcon(defaultIcon)
            }

            // Set by onShow and cleared by onDismissed. The timeout reads it to decide whether to
            // close now or only flag requestDismiss.
            var isShowing = false
            // 计时结束时若仍处于展示状态，则延迟到 onDismissed 时再关闭
            var requestDismiss = false

            view.setViewListener(object : LocalPushView.LocalPushListener {
                override fun onShow() {
                    isShowing = true
                }

                // byUser true is a user cancel and always closes now; otherwise the banner closes
                // only if the timeout already fired while it was showing.
                override fun onDismissed(byUser: Boolean) {
                    isShowing = false

                    if (byUser) {
                        view.dismiss()
                        reportDismiss(
                            if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                            DismissType.CANCEL
                        )
                        callback.onDismiss(DismissType.CANCEL)
                        reportEnd(
                            if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                            EndStatus.PUSH_DISMISS_USER_CANCEL
                        )
                        callback.onEnd(EndStatus.PUSH_DISMISS_USER_CANCEL)
                        // Cleared, and the timeout dropped, so neither can close the view and end
                        // the run a second time.
                        requestDismiss = false
                        handler.removeCallbacksAndMessages(null)
                    } else {
                        // Example: with showTime 5, if the banner is still showing at 5 s, the
                        // timeout only sets requestDismiss. The next onDismissed(false) then
                        // closes the view and ends with PUSH_DISMISS_NORMAL.
                        if (requestDismiss) {
                            requestDismiss = false
                            view.dismiss()
                            reportDismiss(
                                if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                                DismissType.NORMAL
                            )
                            callback.onDismiss(DismissType.NORMAL)
                            reportEnd(
                                if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                                EndStatus.PUSH_DISMISS_NORMAL
                            )
                            callback.onEnd(EndStatus.PUSH_DISMISS_NORMAL)
                        }
                    }
                }

                // Reports in this order: click, dismiss with CLICK, end with PUSH_DISMISS_CLICK.
                // It then removes the view and drops the pending timeout and probe, so no NORMAL
                // dismissal follows.
                override fun onClick() {
                    reportClick(
                        if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                        entity
                    )
                    callback.onClick()

                    reportDismiss(
                        if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                        DismissType.CLICK
                    )
                    callback.onDismiss(DismissType.CLICK)

                    reportEnd(
                        if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                        EndStatus.PUSH_DISMISS_CLICK
                    )
                    callback.onEnd(EndStatus.PUSH_DISMISS_CLICK)
                    view.dismiss()
                    requestDismiss = false
                    handler.removeCallbacksAndMessages(null)
                }
            })

            // FLAG_NOT_FOCUSABLE keeps key input with the activity underneath. The window is full
            // width, content height, translucent, pinned to the top and animated with
            // LocalPushAnimation.
            val wm = realActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val params = WindowManager.LayoutParams().apply {
                this.height = WindowManager.LayoutParams.WRAP_CONTENT
                this.width = WindowManager.LayoutParams.MATCH_PARENT
                this.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                this.format = PixelFormat.TRANSLUCENT
                this.gravity = Gravity.TOP
                this.windowAnimations = R.style.LocalPushAnimation
            }
            // The banner goes into a separate window from the activity's WindowManager, not into
            // the activity's view tree.
            wm.addView(view, params)

            reportShow(
                if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                entity
            )
            callback.onShow(PushModel(entity.type, entity.title, entity.content))
            // Marks the entry's type as read once the banner has been added.
            registerTypeListener(realActivity, entity)

            // The timeout counts from addView; with showTime 4 it fires after 4000 ms. It closes
            // immediately only when the view is not in its showing state.
            handler.postDelayed({
                if (isShowing) {
                    requestDismiss = true
                } else {
                    view.dismiss()
                    reportDismiss(
                        if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                        DismissType.NORMAL
                    )
                    callback.onDismiss(DismissType.NORMAL)
                    reportEnd(
                        if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                        EndStatus.PUSH_DISMISS_NORMAL
                    )
                    callback.onEnd(EndStatus.PUSH_DISMISS_NORMAL)
                }
            }, entity.showTime * 1000L)

            // 200 ms after being added, the banner counts as visible only if it is shown and some
            // part of it lies on screen. The result is reported and not acted on.
            handler.postDelayed({
                val visible =
                    view.isShown && view.getGlobalVisibleRect(android.graphics.Rect())
                reportVisibility(
                    if (dev) LocalPushReporter.DEV_REASON else LocalPushReporter.INIT_REASON,
                    visible
                )
            }, 200)

        }, entity.delay * 1000L)
    }

    /**
     * Forwards entity.type to MessageManager.markRead. Both outcomes are ignored, so a failed mark
     * does not affect the banner or the end status.
     */
    private fun registerTypeListener(context: Context, entity: PushEntity) {
        MessageManager.markRead(entity.type, object : MessageManager.Callback<Any> {
            override fun onSuccess(data: Any?) {
            }

            override fun onError(code: Int, msg: String) {
            }
        })
    }
}
