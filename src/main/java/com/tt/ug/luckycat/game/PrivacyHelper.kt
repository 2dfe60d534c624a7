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
     * Read once when the object is first used; afterwards only the in-memory flag is consulted.
     */
    private var agreed: Boolean = SharePrefHelper.getInstance().getPref(PRIVACY_AGREE_KEY, false)

    fun showPrivacyDialog(context: Context, callback: PrivacyDialogActivity.b) {
        var setting = SettingsManager.instance


        var privacyContent = setting.privacyPolicyContent

        Logger.d(TAG, "isPrivacyAgree = $agreed, setting = ${setting.isPrivacyPolicyShown}, privacyContent = $privacyContent")
        // The dialog is shown only when not yet agreed, the setting enables it, and there is
        // content; otherwise the caller proceeds as if agreed.
        if (!agreed && setting.isPrivacyPolicyShown && !TextUtils.isEmpty(privacyContent)) {
            val agreeCallback = AgreeCallback(callback)
            PrivacyDialogActivity.a.a(
                    context,
                    privacyContent,
                    agreeCallback
            )
        } else {
            callback.a()
        }
    }

    private class AgreeCallback(private val callback: PrivacyDialogActivity.b) : PrivacyDialogActivity.b {
        /**
         * The caller is notified before the agreement is stored in memory and preferences.
         */
        override fun a() {
            callback.a()
            agreed = true
            SharePrefHelper.getInstance().setPref(PRIVACY_AGREE_KEY, agreed)
            Logger.d(TAG, "onAgree.")
        }

        /**
         * Disagreeing stores nothing, so the dialog can appear again on a later call.
         */
        override fun b() {
            callback.b()
            Logger.d(TAG, "onDisagree.")
        }
    }
}
