/*
 * Reports whether WeChat Pay is supported, asking WXAuth with the host Context, and returns that
 * flag with the WeChat open SDK coordinate string.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.utils.Logger

class WechatPaySupportMethod : XCoreBridgeMethod() {
  override fun getName(): String {
    return "isWechatPaySupport"
  }

  override fun handle(
    params: XReadableMap,
    callback: XBridgeMethod.Callback,
    type: XBridgePlatformType
  ) {
    Logger.d("WXAuth", "$name called with params $params")
    // Without a Context the call fails through onFailure rather than replying with isSupport
    // false.
    this.contextProviderFactory?.provideInstance(Context::class.java)?.let {

      val resultMap = mutableMapOf<String, Any>()
      resultMap["isSupport"] = WXAuth.getInstance(it).isPaySupported()
      resultMap["openSdkVersion"] = "com.tencent.mm.opensdk:wechat-sdk-android:6.8.0"

      onSuccess(callback, resultMap, "success")

    } ?: onFailure(callback, 0, "context not provided in host")
  }
}
