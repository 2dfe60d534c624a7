package com.bytedance.ug.sdk.luckycat.impl.wxauth

/**
 * A WeChat OAuth token set, from the server's token exchange or WeChat's refresh; errCode 0 with
 * an empty errMsg marks success.
 */
data class WXTokenData(
    val errCode: Int,
    val errMsg: String,
    val accessToken: String,
    val expiresIn: Int?,
    val refreshToken: String,
    val openId: String,
    val scope: String?
)
