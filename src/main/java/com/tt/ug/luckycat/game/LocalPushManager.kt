/*
 * Shows one banner-style push over the given activity and schedules its removal. It builds a
 * LocalPushView, fills its text, click target and listener, and adds it to the window manager as a
 * top-aligned, full-width window. A timer then removes that same banner after the given number of
 * seconds.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils

object LocalPushManager {

    /**
     * Replaced on each showLocalPush call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: LocalPushView

    lateinit var windowManager: WindowManager

    fun showLocalPush(context: Activity, title: String, content: String, delay: Int, schema: SchemaModel, listener: LocalPushView.LocalPushListener) {
        view = LocalPushView(context)
        view.setTitle(title)
        view.setContent(content)
        // The schema model is resolved into a URL string against the configured page base and task
        // tab URLs; the view opens this string when tapped.
        view.setSchema(
            UrlUtils.toSchema(
                schema,
                LuckyCatConfigManager.getInstance()
                    .getPageBaseUrl(),
                LuckyCatConfigManager.getInstance()
                    .getTaskTabUrl()
            )
        )
        view.setViewListener(listener)
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = WindowManager.LayoutParams().apply {
            height = WindowManager.LayoutParams.WRAP_CONTENT
            width = WindowManager.LayoutParams.MATCH_PARENT
            // FLAG_NOT_FOCUSABLE leaves key input with the activity beneath the banner.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.TRANSLUCENT
            gravity = Gravity.TOP
            windowAnimations = R.style.LocalPushAnimation
        }
        windowManager.addView(view, layoutParams)
        // Delay is in seconds: 5 becomes 5000 ms. The lambda holds this banner, so a newer
        // banner shown meanwhile keeps its own timer.
        val shownView = view
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler().postDelayed({ shownView.dismiss() }, (delay * 1000).toLong())
    }
}
