/*
 * Prepares step counting for the page and reports whether it works. handle needs an Activity from
 * the host. If ACTIVITY_RECOGNITION is missing on a device that PedometerHelper deems supported,
 * it replies with a no-permission result. Otherwise it either initializes StepCounterHelper and
 * replies from the init-finished callback, or, when already initialized, replies at once from
 * isSupported. Every reply goes through PedometerHelper.sendResult with a code, three booleans and
 * a message.
 */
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

        // Without the permission, a device that PedometerHelper reports as unsupported does not
        // stop here: it falls through to initialization or the support check below.
        if (!LuckyCatConfigManager.getInstance()
                .hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
        ) {
            if (PedometerHelper.isPedometerSupported(context)) {
                PedometerHelper.sendResult(
                    this,
                    callback,
                    PedometerHelper.ERROR_CODE_NO_PERMISSION,
                    false,
                    false,
                    false,
                    PedometerHelper.MSG_NO_PERMISSION
                )
                return
            }
        }

        if (!StepCounterHelper.isInitialized()) {
            // The reply for a first call is deferred until onInitFinished fires, so this anonymous
            // callback captures both the bridge callback and this method instance until then.
            val lis = PedometerConfig.Builder()
                .setDataProvider(GameRequestClient())
                .setEventListener(GameEventSender())
                .setLoggingEnabled(true)
                .setSwitchChecker(DefaultConditionCheck())
                .setInitCallback(object : InitFinishCallback {
                    // On the first call a supported device gets MSG_INIT_SUCCESS. Calls after
                    // initialization get MSG_SUPPORTED for the same state, with the same code and
                    // flags.
                    override fun onInitFinished() {
                        if (StepCounterHelper.isSupported()) {
                            PedometerHelper.sendResult(
                                this@PedometerInitMethod,
                                callback,
                                PedometerHelper.STATUS_SUPPORTED,
                                true,
                                true,
                                true,
                                PedometerHelper.MSG_INIT_SUCCESS
                            )
                        } else {
                            PedometerHelper.sendResult(
                                this@PedometerInitMethod,
                                callback,
                                PedometerHelper.ERROR_CODE_NOT_WORK,
                                false,
                                true,
                                true,
                                PedometerHelper.MSG_NOT_WORK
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
                    PedometerHelper.STATUS_SUPPORTED,
                    true,
                    true,
                    true,
                    PedometerHelper.MSG_SUPPORTED
                )
            } else {
                //sdk已经初始化了，当前不支持步数
                PedometerHelper.sendResult(
                    this,
                    callback,
                    PedometerHelper.ERROR_CODE_NOT_WORK,
                    false,
                    true,
                    true,
                    PedometerHelper.MSG_NOT_WORK
                )
            }
        }


    }
}
