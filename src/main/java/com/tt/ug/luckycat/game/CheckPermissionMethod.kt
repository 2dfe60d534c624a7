/*
 * Reports to the web side whether the host app holds a requested Android permission, replying with
 * a status of PERMITTED or DENIED. The permission name is read from params.data and expanded
 * through PERMISSION_MAP when it is an alias. It is then checked against the host Activity through
 * LuckyCatConfigManager.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONException

class CheckPermissionMethod : XCoreBridgeMethod() {
  override fun getName(): String {
    return "luckycatCheckPermission"
  }

  override fun handle(
    params: XReadableMap,
    callback: XBridgeMethod.Callback,
    type: XBridgePlatformType
  ) {
    Logger.d("js-bridge", "$name called with params $params")
    val dataMap = params.getMap("data")?.let {
      XReadableJSONUtils.xReadableMapToJSONObject(it)
    }
    // optString returns an empty string for a missing key, so this elvis fires only when data
    // itself is absent. The empty check below covers a missing or empty permission.
    val permission = dataMap?.optString("permission") ?: run {
      onFailure(callback, 0, "permission is null")
      return
    }
    if (TextUtils.isEmpty(permission)) {
      onFailure(callback, 0, "permission is null")
      return
    }

    val activity = this.contextProviderFactory?.provideInstance(Activity::class.java) ?: run {
      onFailure(callback, 0, "activity not provided in host")
      return
    }

    // A permission alias may stand for a group of Android permissions
    val permissions = if ((PERMISSION_MAP.containsKey(permission)))
      PERMISSION_MAP[permission]
    else
      arrayOf(permission)

    val hasPermission = LuckyCatConfigManager.getInstance()
      .hasPermissions(activity, permissions)

    val resultMap = mutableMapOf<String, Any>()

    try {
      val resultStatus = if (hasPermission) PERMITTED else DENIED
      resultMap["status"] = resultStatus
    } catch (e: JSONException) {
      Logger.e(e.toString())
    }

    // Both granted and denied go through onSuccess. onFailure is used only for bad input or a
    // missing Activity.
    onSuccess(callback, resultMap, "")
  }
}
