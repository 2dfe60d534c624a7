package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * Hooks on one red packet dialog: not shown (with the reason), shown, its buttons, dismissed, and
 * the end of its flow with the end status and extra params.
 */
interface IRedDialogCallback {
    /**
     * reason may be null, and params in onEnd may be null rather than empty.
     */
    fun notShow(reason: Reason?)

    fun onShow()

    fun onDismiss()

    fun onOkClick()

    fun onCloseClick()

    fun onEnd(endStatus: EndStatus, params: Map<String, String>?)
}
