package com.bytedance.ug.sdk.luckycat.api.redpacket

interface IRedPacketConfig {
    /**
     * Whether the SDK shows the new-user red packet by itself after init.
     */
    fun autoShowRedPacket(): Boolean
}
