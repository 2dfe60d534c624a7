/*
 * Wraps a red packet dialog callback so that each event is logged under the RedManager tag before
 * it is forwarded. The target is held only through a weak reference. When that reference is null
 * or its callback has been collected, events are still logged but go nowhere, and the wrapper
 * never keeps the target alive.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.lang.ref.WeakReference

/**
 * Dialog 回调的封装类, 打印必要的 log
 */
class RedDialogCallbackWrapper(val inner: WeakReference<IRedDialogCallback>?) : IRedDialogCallback {
    companion object {
        const val TAG = "RedManager"
    }

    override fun notShow(reason: Reason?) {
        Logger.d(TAG, "now show: $reason")
        inner?.get()?.notShow(reason)
    }

    override fun onShow() {
        Logger.d(TAG, "onShow")
        inner?.get()?.onShow()
    }

    override fun onDismiss() {
        Logger.d(TAG, "onDismiss")
        inner?.get()?.onDismiss()
    }

    override fun onOkClick() {
        Logger.d(TAG, "onOkClick")
        inner?.get()?.onOkClick()
    }

    override fun onCloseClick() {
        Logger.d(TAG, "onCloseClick")
        inner?.get()?.onCloseClick()
    }

    override fun onEnd(endStatus: EndStatus, params: Map<String, String>?) {
        Logger.d(TAG, "onEnd: $endStatus, $params")
        inner?.get()?.onEnd(endStatus, params)
    }
}
