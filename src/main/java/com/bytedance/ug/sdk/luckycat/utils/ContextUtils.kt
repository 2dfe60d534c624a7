/*
 * Returns the Activity behind a Context by following baseContext through each ContextWrapper, or
 * null if none is reached.
 */
package com.bytedance.ug.sdk.luckycat.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtils {
    fun getActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> getActivity(context.baseContext)
        else -> null
    }
}
