package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * Why a red packet was not shown.
 */
enum class Reason {
    /**
     * Passed to IRedDialogCallback.notShow, which also accepts null.
     */
    NO_ACTIVITY,
    DONE_BEFORE
}
