package com.bytedance.ug.sdk.luckycat.impl.privacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity
import com.tt.ug.luckycat.game.PrivacyDialog
import com.tt.ug.luckycat.game.TaskCallback

/**
 * Shows PrivacyDialog from any context: started by start(context, content, callback), it answers the
 * callback once (onAgree() on agree, onDisagree() on any other close) and finishes with the dialog.
 */
class PrivacyDialogActivity : BaseActivity() {

    /**
     * The user's answer to the privacy dialog.
     */
    interface PrivacyCallback {
        /** Agreed. */
        fun onAgree()

        /** Disagreed or closed the dialog. */
        fun onDisagree()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken and cleared at once, so each callback is answered at most once, and an activity
        // recreated later finds none and finishes.
        val callback = pendingCallback
        pendingCallback = null
        val content = intent?.getStringExtra(KEY_CONTENT)
        // With no callback there is nothing to answer, and with no content nothing to show, so the
        // screen closes at once.
        if (callback == null || content == null) {
            finish()
            return
        }
        PrivacyDialog(this, object : TaskCallback {
            override fun onConfirm() {
                callback.onAgree()
                finish()
            }

            override fun onCancel() {
                callback.onDisagree()
                finish()
            }
        }, content).show()
    }

    companion object {
        private const val KEY_CONTENT = "privacy_content"

        /**
         * A callback cannot travel in the intent, so the one of the latest start waits here for
         * the activity to take it.
         */
        private var pendingCallback: PrivacyCallback? = null

        @JvmStatic
        fun start(context: Context, content: String, callback: PrivacyCallback) {
            pendingCallback = callback
            context.startActivity(Intent(context, PrivacyDialogActivity::class.java).apply {
                putExtra(KEY_CONTENT, content)
                // The platform requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an activity.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
        }
    }
}
