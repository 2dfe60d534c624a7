/*
 * Decides whether the privacy dialog activity must be shown before continuing, and remembers
 * agreement in shared preferences. The dialog opens only when the user has not yet agreed,
 * settings enable it, and the content is non-empty; otherwise the caller's onAgree runs at once.
 * AgreeCallback wraps the caller's callback so that agreement is persisted.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.impl.privacy.PrivacyDialogActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper

object PrivacyHelper {

    private const val TAG = "PrivacyHelper"

    private const val PRIVACY_AGREE_KEY = "is_privacy_agree"

    /**
     * Loaded once when the object is first used; within this code, only AgreeCallback changes it
     * afterwards.
     */
    private var agreed: Boolean = SharePrefHelper.getInstance().getPref(PRIVACY_AGREE_KEY, false)

    fun showPrivacyDialog(context: Context, callback: PrivacyDialogActivity.PrivacyCallback) {
        var setting = SettingsManager.instance


        var privacyContent = setting.privacyPolicyContent

        Logger.d(TAG, "isPrivacyAgree = $agreed, setting = ${setting.isPrivacyPolicyShown}, privacyContent = $privacyContent")
        if (!agreed && setting.isPrivacyPolicyShown && !TextUtils.isEmpty(privacyContent)) {
            val agreeCallback = AgreeCallback(callback)
            PrivacyDialogActivity.start(
                    context,
                    privacyContent,
                    agreeCallback
            )
        } else {
            callback.onAgree()
        }
    }

    private class AgreeCallback(private val callback: PrivacyDialogActivity.PrivacyCallback) : PrivacyDialogActivity.PrivacyCallback {
        override fun onAgree() {
            callback.onAgree()
            // The caller's onAgree runs before the flag is set and saved.
            agreed = true
            SharePrefHelper.getInstance().setPref(PRIVACY_AGREE_KEY, agreed)
            Logger.d(TAG, "onAgree.")
        }

        override fun onDisagree() {
            // Nothing is saved on disagreement, so the dialog is offered again on the next call.
            callback.onDisagree()
            Logger.d(TAG, "onDisagree.")
        }
    }
}
