package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * The dialogs of the new-user red packet flow: the packet, its result, and the withdraw result.
 */
enum class DialogType {
    /**
     * The same type is passed to onShow, onDismiss and onCloseClick of IRedCallback.
     */
    RED_PACKET,
    RED_DONE,
    WITHDRAW
}
