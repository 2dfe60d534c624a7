package com.bytedance.ug.sdk.luckycat.api.model

/**
 * What the host's showLuckyCatToast shows: an optional image (by URL or by type), a title and a
 * sub title, for displayTime.
 */
class ToastContent(
    val imageUrl: String = "",
    val imageType: Int = 0,
    val text: String = "",
    val subText: String = "",
    val displayTime: Int = 0
)
