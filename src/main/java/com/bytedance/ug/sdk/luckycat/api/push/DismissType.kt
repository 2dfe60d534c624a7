package com.bytedance.ug.sdk.luckycat.api.push

/**
 * Why a push banner went away: the user swiped it off, its time ran out, or it was clicked.
 */
enum class DismissType {
    /**
     * Their order matches the three PUSH_DISMISS_ values at the end of EndStatus.
     */
    CANCEL,
    NORMAL,
    CLICK
}
