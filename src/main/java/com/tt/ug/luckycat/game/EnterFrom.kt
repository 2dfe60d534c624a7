/*
 * Names the entry paths that RedPacketReport writes as enter_from.
 */
package com.tt.ug.luckycat.game

enum class EnterFrom {
    SDK_INIT,
    DEV_API,
    JSB_NORMAL,
    JSB_FORCE
}
