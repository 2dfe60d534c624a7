/*
 * Decides whether the device may use step counting and builds the status reply that pedometer
 * bridge methods send back. isPedometerSupported checks the device brand and SDK level. sendResult
 * packs the support, init, permission and detail values into one map and routes it to onSuccess or
 * onFailure by code. The constants give the codes and detail strings that callers pass in.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.Build
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException
import java.util.Locale

object PedometerHelper {
    // 最低 Android SDK 版本，低于此版本默认不支持计步
    val MIN_SDK_VERSION = 29 // Android 10.0

    // 计步相关的错误码与状态描述
    val ERROR_CODE_NO_PERMISSION = -6
    val MSG_NO_PERMISSION = "no activity recognition permission"

    val ERROR_CODE_NOT_INIT = -16
    val MSG_NOT_INIT = "pedometer not init"

    val ERROR_CODE_NOT_WORK = -1000
    val MSG_NOT_WORK = "physical pedometer not work"

    val STATUS_SUPPORTED = 1
    val MSG_SUPPORTED = "pedometer is support"
    val MSG_INIT_SUCCESS = "pedometer init success, now is support"

    /**
     * 判断当前设备是否支持计步功能
     * 1. context 不可用时默认支持
     * 2. 小米机型不支持
     * 3. 其余机型需 Android 版本大于等于 10
     */
    @JvmStatic
    fun isPedometerSupported(context: Context?): Boolean {
        // 1. context 不可用时默认支持
        if (context == null || context.applicationInfo == null) {
            return true
        }
        // 2. 小米机型不支持
        var compatible = false
        // 3. 其余机型判断版本
        if (Build.BRAND.lowercase(Locale.getDefault()) != "xiaomi") {
            compatible = Build.VERSION.SDK_INT >= MIN_SDK_VERSION
        }
        return compatible
    }

    @JvmStatic
    private fun buildAndSendResult(
        method: XCoreBridgeMethod,
        callback: XBridgeMethod.Callback,
        code: Int,
        isSupport: Boolean,
        hasPermission: Boolean,
        isInit: Boolean,
        detailStatus: String,
    ) {
        // JS receives the same four keys in both success and failure replies and can read them
        // without checking which path was taken.
        val respMap = mutableMapOf<String, Any>()
        try {
            respMap["detail_status"] = detailStatus
            respMap["is_support"] = isSupport
            respMap["is_init"] = isInit
            respMap["has_permission"] = hasPermission
        } catch (e: JSONException) {
            Logger.e(e.toString())
        }
        // STATUS_SUPPORTED means success; any other code is sent as a failure with an empty message
        // but the same status fields.
        if (code == STATUS_SUPPORTED) {
            method.onSuccess(callback, respMap)
        } else {
            method.onFailure(callback, code, "", respMap)
        }
    }

    @JvmStatic
    fun sendResult(
        method: XCoreBridgeMethod,
        callback: XBridgeMethod.Callback,
        code: Int,
        isSupport: Boolean,
        hasPermission: Boolean,
        isInit: Boolean,
        detailStatus: String
    ) {
        // Delegates unchanged to buildAndSendResult. For example, code -6 with MSG_NO_PERMISSION
        // sends a failure with code -6, an empty message and the given flags.
        buildAndSendResult(method, callback, code, isSupport, hasPermission, isInit, detailStatus)
    }
}
