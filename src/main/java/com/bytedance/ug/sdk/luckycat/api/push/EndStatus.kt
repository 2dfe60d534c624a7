package com.bytedance.ug.sdk.luckycat.api.push

/**
 * How one local push run ended: not shown (the first six) or shown and dismissed (the last three).
 */
enum class EndStatus {
    /**
     * The class comment relies on this order; add new values in the matching group.
     */
    PUSH_DUPLICATED,
    PUSH_EMPTY,
    PUSH_API_ERROR,
    PUSH_NO_TOP_ACTIVITY,
    PUSH_ALREADY_IN_LUCKYCAT,
    PUSH_INTERCEPTED,
    PUSH_DISMISS_USER_CANCEL,
    PUSH_DISMISS_NORMAL,
    PUSH_DISMISS_CLICK
}
