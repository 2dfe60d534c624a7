/*
 * Adapts an Activity to DialogHost so page code can run as a full screen: every call goes to the
 * activity, finish closes it, and getActivity always returns it, never null.
 */
package com.tt.ug.luckycat.game

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.View

class ActivityPageHost(private val activity: Activity) : DialogHost {

    override fun setContentView(@LayoutRes layoutResID: Int) {
        activity.setContentView(layoutResID)
    }

    /**
     * The !! throws NullPointerException when the activity's layout has no view with viewId.
     */
    override fun <T : View> findViewById(@IdRes viewId: Int): T = activity.findViewById<T>(viewId)!!

    override fun finish() {
        activity.finish()
    }

    override fun getContext(): Context = activity

    override fun setCancelOnTouchOutside() {
        // Passes false, so touching outside the window never finishes the activity.
        activity.setFinishOnTouchOutside(false)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun lockPortraitOrientation() {
        // Portrait is requested only below API level 26; on 26 and later the orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT < 26) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun getActivity(): Activity = activity
}
