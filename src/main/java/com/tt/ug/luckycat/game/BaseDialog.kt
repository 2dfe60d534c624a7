package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog

import com.bytedance.ug.luckycat_pangle_sdk.R

/**
 * Dialog in the SDK's dialog style, owned by the activity it is shown over.
 */
open class BaseDialog(activity: Activity) : Dialog(activity, R.style.pangrowth_luckycat_dialog) {

    init {
        // Lets getOwnerActivity() return the activity this dialog is shown over.
        setOwnerActivity(activity)
    }
}
