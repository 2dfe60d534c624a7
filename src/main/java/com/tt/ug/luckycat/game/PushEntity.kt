package com.tt.ug.luckycat.game

/**
 * 消息弹窗
 */
data class PushEntity(
    val type: String,
    val delay: Int,
    val showTime: Int,
    val title: String,
    val content: String,
    val btn: String,
    val schema: String,
    val icon: String?,
)
