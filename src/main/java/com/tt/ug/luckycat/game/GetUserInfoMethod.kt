/*
 * Bridge handler that answers asynchronously: the page's callback is called from the SDK's user
 * info callback, not inside handle.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback
import com.bytedance.ug.sdk.luckycat.api.model.UserInfoModel
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * Bridge method "luckycatGetUserInfo": the user's invite code from the SDK's user info query.
 */
class GetUserInfoMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatGetUserInfo"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        LuckyCatSdk.getInstance().queryUserInfo(object : IGetUserInfoCallback {
            override fun onSuccess(userInfo: UserInfoModel) {
                // A null invite code is sent as "", so the page always gets a string field.
                onSuccess(callback, mutableMapOf("invite_code" to (userInfo.inviteCode ?: "")), "success")
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                // The bridge's failure code is 0, so the SDK's error code travels in the data map.
                // The message goes both as the failure message and in the map.
                onFailure(callback, 0, errorMsg, mutableMapOf("error_code" to errorCode, "error_msg" to errorMsg))
            }
        })
    }
}
