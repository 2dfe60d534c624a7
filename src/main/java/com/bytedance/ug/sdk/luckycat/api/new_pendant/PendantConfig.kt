package com.bytedance.ug.sdk.luckycat.api.new_pendant

import android.content.Context

/**
 * What the host passes to createPendantView; most pendants need an Activity context.
 */
open class PendantConfig(val context: Context)
