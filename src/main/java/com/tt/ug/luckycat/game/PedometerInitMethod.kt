package com.tt.ug.luckycat.game

import android.Manifest
import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class PedometerInitMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatTryInitPedometerSDK"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")

        val context: Activity = contextProviderFactory?.provideInstance(Activity::class.java)
            ?: return onFailure(
                callback,
                0,
                "activity not provided in host"
            )

        if (!LuckyCatConfigManager.getInstance()
                .hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
        ) {
            if (PedometerHelper.isPedometerSupported(context)) {
                PedometerHelper.sendResult(
                    this,
                    callback,
                    PedometerHelper.getErrorCodeNoPermission(),
                    false,
                    false,
                    false,
                    PedometerHelper.getMsgNoPermission()
                )
                return
            }
        }

        if (!StepCounterHelper.isInitialized()) {
            val lis = PedometerConfig.Builder()
                .setEventDepend(PedometerEventDependImpl())
                .setLogDepend(PedometerLogDependImpl())
                .setSettingsDepend(PedometerSettingsDependImpl())
                .setInitListener(object : PedometerInitListener {
                    override fun onInitFinished() {
                        if (StepCounterHelper.isSupported()) {
                            PedometerHelper.sendResult(
                                this@PedometerInitMethod,
                                callback,
                                PedometerHelper.getStatusSupported(),
                                true,
                                true,
                                true,
                                PedometerHelper.getMsgInitSuccess()
                            )
                        } else {
                            PedometerHelper.sendResult(
                                this@PedometerInitMethod,
                                callback,
                                PedometerHelper.getErrorCodeNotWork(),
                                false,
                                true,
                                true,
                                PedometerHelper.getMsgNotWork()
                            )
                        }
                    }
                })
                .build()
            //初始化sdk
            StepCounterHelper.init(context, lis)
        } else {
            // 是否支持运动计步
            if (StepCounterHelper.isSupported()) {
                //支持步数
                PedometerHelper.sendResult(
                    this,
                    callback,
                    PedometerHelper.getStatusSupported(),
                    true,
                    true,
                    true,
                    PedometerHelper.getMsgSupported()
                )
            } else {
                //sdk已经初始化了，当前不支持步数
                PedometerHelper.sendResult(
                    this,
                    callback,
                    PedometerHelper.getErrorCodeNotWork(),
                    false,
                    true,
                    true,
                    PedometerHelper.getMsgNotWork()
                )
            }
        }


    }
}
