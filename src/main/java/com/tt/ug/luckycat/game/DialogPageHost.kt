/*
 * Adapts a Dialog to DialogHost: finish dismisses the dialog, portrait locking does nothing, and
 * getActivity gives the owner activity only while it is alive.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.View

class DialogPageHost(private val dialog: Dialog) : DialogHost {

    override fun setContentView(@LayoutRes layoutResID: Int) {
        dialog.setContentView(layoutResID)
    }

    /**
     * The !! throws NullPointerException when the dialog has no view with viewId.
     */
    override fun <T : View> findViewById(@IdRes viewId: Int): T = dialog.findViewById<T>(viewId)!!

    override fun finish() {
        dialog.dismiss()
    }

    override fun getContext(): Context = dialog.context

    override fun setCancelOnTouchOutside() {
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun lockPortraitOrientation() = Unit

    override fun getActivity(): Activity? {
        val owner = dialog.ownerActivity
        // Null when no owner is set or the owner is destroyed or finishing, so callers must handle
        // null.
        return if (owner != null && !owner.isDestroyed && !owner.isFinishing) owner else null
    }
}
