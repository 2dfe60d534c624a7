package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * The host's (or the page's) hooks on the new-user red packet flow; each flow ends with one onEnd.
 */
interface IRedCallback {
    fun onShow(type: DialogType)

    fun onDismiss(type: DialogType)

    fun onCloseClick(type: DialogType)

    /**
     * Unlike the other hooks, this one names no dialog type.
     */
    fun onOpenClick()

    fun onClick(type: DialogType, action: String)

    fun onEnd(status: EndStatus)
}
