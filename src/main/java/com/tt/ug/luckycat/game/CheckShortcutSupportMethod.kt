/*
 * Tells the web side whether a home-screen shortcut can be created. It asks ShortcutHelper about
 * the "luckyCatShortcut" id with the host Context and returns that code along with the OS API
 * level.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.Build
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class CheckShortcutSupportMethod : XCoreBridgeMethod() {

  private val methodName = "isSupportShortcut"

  override fun getName(): String {
    return methodName
  }

  override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {

    Logger.d("js-bridge", "$name called with params $params")

    this.contextProviderFactory?.provideInstance(Context::class.java)?.let { context->
      val result = ShortcutHelper.checkCanCreateShortcut(context,"luckyCatShortcut")
      Logger.i("CheckSupportShortcutMethod", "isSupportCreateShortcut : $result")
      val resultMap = mutableMapOf<String, Any>()
      // isSupport defaults to false, and only code 0 sets it true. For example, code -2 gives
      // isSupport false, shortcutExist true and code -2, while any other code adds no extra key.
      resultMap["isSupport"] = false
      resultMap["osVersion"] = Build.VERSION.SDK_INT
      resultMap["code"] = result

      // 0: shortcut can be created, -2: shortcut already exists
      when (result) {
        -2 -> {
          resultMap["shortcutExist"] = true
        }
        0 -> {
          resultMap["isSupport"] = true
        }
        else -> {

        }
      }
      onSuccess(callback, resultMap, "success")
    } ?: onFailure(callback, 0, "context not provided in host")
  }
}
