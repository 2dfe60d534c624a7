/*
 * Handles the "luckycatApplyPermission" bridge call, which makes sure the permissions named by the
 * "permission" parameter are held and reports a status to the caller. It needs a host Activity and
 * a non-empty permission string. It then expands that string into a permission array and either
 * answers at once, when all are already held, or waits for the result of a permission request.
 * Each path ends in an onSuccess or onFailure call on callbackFunc.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException

class ApplyPermissionMethod: XCoreBridgeMethod() {
    override fun getName(): String {
        return METHOD_NAME
    }

    override fun handle(params: XReadableMap, callbackFunc: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val permission = params.getString("permission")
        // The Activity is checked before the permission string, so a missing host Activity is
        // reported even when "permission" is also empty.
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
        if (activity == null) {
            onFailure(callbackFunc, 0, "activity not provided in host")
            return
        }
        if (TextUtils.isEmpty(permission)) {
            onFailure(callbackFunc, 0, "permission is null")
            return
        }

        var needApplyPermissions: Array<String>? = null
        // A key found in PERMISSION_MAP stands for the permissions stored under it. Any other
        // value is used as one raw permission name, so "x" not in the map becomes arrayOf("x").
        needApplyPermissions = if (PERMISSION_MAP.containsKey(permission)) {
            PERMISSION_MAP[permission]
        } else {
            Array(1) { permission }
        }
        // When every permission is already held, no request is made and PERMITTED is sent back
        // synchronously.
        if (LuckyCatConfigManager.getInstance().hasPermissions(activity, needApplyPermissions)) {
            val result = HashMap<String, Any>()
            try {
                result["status"] = PERMITTED
            } catch (e: JSONException) {
                Logger.e(e.toString())
            }
            onSuccess(callbackFunc, result)
        } else {
            LuckyCatConfigManager.getInstance().requestPermissions(activity, needApplyPermissions,
                object : IPermissionsResultCallback {
                    override fun onGranted() {
                        val result = HashMap<String, Any>()
                        try {
                            result["status"] = PERMITTED
                        } catch (e: JSONException) {
                            Logger.e(e.toString())
                        }
                        onSuccess(callbackFunc, result)
                    }

                    override fun onDenied(permission: String) {
                        val result = HashMap<String, Any>()
                        try {
                            result["status"] = DENIED
                        } catch (e: JSONException) {
                            Logger.e(e.toString())
                        }
                        // A denial is sent as a failure with code 0 and an empty message, with
                        // status DENIED in the data map. The earlier parameter errors send no data
                        // map.
                        onFailure(callbackFunc, 0, "", result)
                    }
                })
        }
    }

    private companion object {
        const val METHOD_NAME: String = "luckycatApplyPermission"
    }
}
