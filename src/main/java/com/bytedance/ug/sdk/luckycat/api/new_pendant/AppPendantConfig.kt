package com.bytedance.ug.sdk.luckycat.api.new_pendant

import android.content.Context

/**
 * The config an app pendant needs: the task key whose icon it shows.
 */
class AppPendantConfig(context: Context, val taskKey: String) : PendantConfig(context)
