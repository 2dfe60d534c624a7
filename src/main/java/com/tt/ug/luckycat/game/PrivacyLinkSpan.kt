/*
 * Opens a privacy-text link through LuckyCatSdk's schema handling and draws it in the dialog's
 * link colour.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel

/**
 * 跳转到自定义协议的实现
 */
internal class PrivacyLinkSpan(
        val context: Activity,
        val name: CharSequence,
        val url: String
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The page opens with its bar hidden and the url flagged for encoding.
        val build = SchemaModel.Builder().setUrl(url).setHideBar(true).setNeedEncode(true).build()
        LuckyCatSdk.getInstance().openSchema(context, build)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Only the colour is set; super.updateDrawState is not called, so ClickableSpan's default
        // underline is not applied.
        ds.color = context.resources.getColor(R.color.privacy_dialog_href_text)
    }
}
