/*
 * Bridge method "luckycatIsStepCountSupport" tells the page whether step counting can be used. It
 * checks, in order, the activity, the activity recognition permission, StepCounterHelper's
 * initialization and StepCounterHelper's support. The first result that applies is sent through
 * PedometerHelper.sendResult.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger

class LuckycatIsStepCountSupportMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatIsStepCountSupport"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")

        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
        if (activity == null) {
            onFailure(callback, 0, "activity not provided in host")
            return
        }

        // The permission is required only when the pedometer is supported. On a device without
        // one, a missing permission falls through to the initialization check.
        if (!LuckyCatConfigManager.getInstance().hasPermission(activity, "android.permission.ACTIVITY_RECOGNITION") &&
            PedometerHelper.isPedometerSupported(activity)
        ) {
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

        // This runs before isSupported, so an uninitialized helper reports ERROR_CODE_NOT_INIT
        // whatever the device supports.
        if (!StepCounterHelper.isInitialized()) {
            PedometerHelper.sendResult(
                this,
                callback,
                PedometerHelper.ERROR_CODE_NOT_INIT,
                false,
                true,
                false,
                PedometerHelper.MSG_NOT_INIT
            )
            return
        }

        // Only this case sends true as the first flag. The not-initialized result sends false,
        // true, false, and the not-working result sends false, true, true.
        if (StepCounterHelper.isSupported()) {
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
