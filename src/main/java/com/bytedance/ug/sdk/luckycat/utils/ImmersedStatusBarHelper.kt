package com.bytedance.ug.sdk.luckycat.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Colours an activity's status bar from a config; in full screen the content is laid out under
 * the status bar.
 */
class ImmersedStatusBarHelper(private val activity: Activity, private val config: ImmersedStatusBarConfig) {

    /**
     * setup() never applies this flag; it is only read through this getter.
     */
    val isIsUseLightStatusBar: Boolean
        get() = config.useLightStatusBar

    /** Call before setContentView. */
    fun setup() {
        val window = activity.window
        // statusBarColor takes effect only without FLAG_TRANSLUCENT_STATUS and with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // A resource of 0 leaves the window's status bar colour as it is.
        if (config.statusBarColorRes != 0) {
            window.statusBarColor = ContextCompat.getColor(activity, config.statusBarColorRes)
        }
    }

    /** Call from the activity's onContentChanged, once the content view is set. */
    fun onContentChanged() {
        if (config.fullscreen) {
            val decorView = activity.window.decorView
            // Or'ed in, so flags already set on the decor view are kept.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    class ImmersedStatusBarConfig {
        internal var fullscreen = false
        internal var useLightStatusBar = true
        internal var statusBarColorRes = 0

        fun setIsFullscreen(isFullscreen: Boolean): ImmersedStatusBarConfig {
            fullscreen = isFullscreen
            return this
        }

        fun setIsUseLightStatusBar(isUseLightStatusBar: Boolean): ImmersedStatusBarConfig {
            useLightStatusBar = isUseLightStatusBar
            return this
        }

        fun setStatusBarColorRes(colorRes: Int): ImmersedStatusBarConfig {
            statusBarColorRes = colorRes
            return this
        }
    }

    companion object {

        /** Dark status bar icons for a light background (API 23 and above). */
        @JvmStatic
        fun setUseLightStatusBar(window: Window, useLight: Boolean) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; below that nothing changes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
            val decorView = window.decorView
            decorView.systemUiVisibility = if (useLight) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clears only the light flag and keeps the others.
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }

        @JvmStatic
        fun setStatusBarColor(activity: Activity, color: Int) {
            activity.window.statusBarColor = color
        }

        /** The status bar height in px, or in dp when [inPixels] is false (what the H5 page reads). */
        @JvmStatic
        fun getStatusBarHeight(context: Context, inPixels: Boolean): Int {
            val resources = context.resources
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            // Without the system dimension, the height is 0.
            val px = if (id > 0) resources.getDimensionPixelSize(id) else 0
            // Rounded to the nearest dp: 75 px at density 2 is 37.5 dp, which becomes 38.
            return if (inPixels) px else (px / resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
