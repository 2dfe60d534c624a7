package com.bytedance.ug.sdk.luckycat.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object UIUtils {

    /** dp to px with the context's density, or the system's when there is no context. */
    fun dip2Px(context: Context?, dipValue: Float): Float {
        val resources = context?.resources ?: Resources.getSystem()
        return dipValue * resources.displayMetrics.density
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest dp for positive values: at density 3.0,
     * 31 px gives 10.83 and so 10, and 32 px gives 11.17 and so 11. This uses the system density,
     * not a context's.
     */
    fun px2dip(pxValue: Float): Int = (pxValue / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * scaledDensity includes the user's font scale, so the same sp grows with a larger system
     * font.
     */
    fun sp2px(spValue: Float): Int = (spValue * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** Status bar height in px. */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = ImmersedStatusBarHelper.getStatusBarHeight(context, true)

    @JvmStatic
    fun setViewVisibility(view: View?, visibility: Int) {
        if (view != null && view.visibility != visibility) {
            view.visibility = visibility
        }
    }

    /** Widens the view's touch area by [expand] px on every side, through its parent. */
    fun expandViewTouchDelegate(view: View, expand: Int) {
        val parent = view.parent as? View ?: return
        // The hit rect is read in a post because it is empty until the view is laid out.
        parent.post {
            val bounds = Rect()
            view.getHitRect(bounds)
            bounds.inset(-expand, -expand)
            // A parent holds one TouchDelegate, so expanding another child of the same parent
            // replaces this one.
            parent.touchDelegate = TouchDelegate(bounds, view)
        }
    }
}
