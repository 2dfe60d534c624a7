/*
 * Runnable posted to the main thread that hands the refreshed token fields to the task's callback
 * as a WXTokenData with errCode 0 and an empty errMsg. expiresIn and scope pass through unchanged,
 * possibly null.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData

class  WxTokenSuccessTask(
    private val accessToken: String,
    private val expiresIn: Int?,
    private val refreshToken: String,
    private val openId: String,
    private val scope: String?,
    private val task: WxTokenRefreshTask
): Runnable {
    override fun run() {
        task.callback?.onSuccess(
            WXTokenData(
                errCode = 0,
                errMsg = "",
                accessToken = accessToken,
                expiresIn = expiresIn,
                refreshToken = refreshToken,
                openId = openId,
                scope = scope
            )
        )
    }
}
