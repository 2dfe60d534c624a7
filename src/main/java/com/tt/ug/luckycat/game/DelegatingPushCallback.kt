/*
 * Forwards each local push callback to an optional delegate and logs it under the LocalPush tag.
 * When no delegate was given, it falls back to the base AbsPushCallback behavior instead. Every
 * override has the same shape: log, then call either the delegate or super, never both.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback
import com.bytedance.ug.sdk.luckycat.api.push.DismissType
import com.bytedance.ug.sdk.luckycat.api.push.EndStatus
import com.bytedance.ug.sdk.luckycat.api.push.PushModel
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * The delegate is checked on each call rather than once, so a null delegate simply keeps every
 * callback on the base class path.
 */
open class DelegatingPushCallback(val delegate: AbsPushCallback?) : AbsPushCallback() {
    override fun onIntercept(model: PushModel): Boolean {
        return if (delegate != null) {
            // The delegate's verdict is returned unchanged; also only logs it, so interception is
            // decided entirely by the delegate.
            delegate.onIntercept(model).also { Logger.d("LocalPush", "onIntercept by dev: $it") }
        } else {
            Logger.d("LocalPush", "onIntercept default")
            super.onIntercept(model)
        }
    }

    override fun onClick() {
        Logger.d("LocalPush", "onClick")
        if (delegate != null) {
            delegate.onClick()
        } else {
            super.onClick()
        }
    }

    override fun onShow(model: PushModel) {
        Logger.d("LocalPush", "onShow: $model")
        if (delegate != null) {
            delegate.onShow(model)
        } else {
            super.onShow(model)
        }
    }

    override fun onDismiss(dismissType: DismissType) {
        Logger.d("LocalPush", "onDismiss: $dismissType")
        if (delegate != null) {
            delegate.onDismiss(dismissType)
        } else {
            super.onDismiss(dismissType)
        }
    }

    override fun onEnd(endStatus: EndStatus) {
        Logger.d("LocalPush", "onEnd: $endStatus")
        if (delegate != null) {
            delegate.onEnd(endStatus)
        } else {
            super.onEnd(endStatus)
        }
    }
}
