package com.bytedance.ug.sdk.luckycat.api.push

/**
 * The push message that the host's AbsPushCallback is shown.
 */
data class PushModel(val type: String, val title: String, val content: String)
