package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * The host's red packet settings; it is also the callback of the red packet the SDK shows by itself.
 */
interface IRedPacketConfig : IRedCallback {
    /**
     * Whether the SDK shows the new-user red packet by itself after init.
     */
    fun autoShowRedPacket(): Boolean
}
