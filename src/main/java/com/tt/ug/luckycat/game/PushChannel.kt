package com.tt.ug.luckycat.game

/**
 * 消息渠道
 */
enum class PushChannel {
    /**
     * init 初始化
     */
    INIT,

    /**
     * DEV is a separate channel with no comment of its own here.
     */
    DEV,

    /**
     * poll 轮询请求
     */
    POLL,

    /**
     * h5
     */
    H5,
}
