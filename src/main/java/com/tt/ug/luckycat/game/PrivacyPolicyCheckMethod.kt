/*
 * Answers the luckycatIsNeedPrivacyPolicy bridge call by resolving the host Activity and asking
 * PrivacyHelper to show the privacy dialog on it. The answer is deferred to the PrivacyCallback:
 * success with an empty map when the user agrees, and failure code 0 with "disagree" otherwise.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.privacy.PrivacyDialogActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * 功能: 隐私政策弹窗
 */
class PrivacyPolicyCheckMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatIsNeedPrivacyPolicy"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.d("js-bridge", "$name called with params $params")
        // A missing factory or Activity fails immediately with code 0, the same code used for a
        // disagree, so only the message tells them apart.
        val contextProviderFactory = contextProviderFactory ?: run {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        val activity = contextProviderFactory.provideInstance(Activity::class.java) ?: run {
            onFailure(callback, 0, "activity not provided in host")
            return
        }

        PrivacyHelper.showPrivacyDialog(
            activity,
            object : PrivacyDialogActivity.PrivacyCallback {
                override fun onAgree() {
                    onSuccess(callback, mutableMapOf(), "success")
                }

                override fun onDisagree() {
                    onFailure(
                        callback,
                        0,
                        "disagree"
                    )
                }

            }
        )
    }
}
