/*
 * Shows privacy text in a dialog and reports the user's choice to a TaskCallback when the dialog
 * closes. The agree button sets a flag before dismissing, and the dismiss override reads that
 * flag, so any dismiss not preceded by that button reports cancel. Text containing anchor links is
 * rebuilt so its links open through PrivacyLinkSpan.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R

class PrivacyDialog(
        val activity: Activity,
        val callback: TaskCallback,
        val privacyContent: String
) : BaseDialog(activity) {

    private var agreed: Boolean = false

    init {
        // Primary constructor properties are assigned before init runs, so privacyContent and
        // activity are ready here.
        initViews()
    }

    fun initViews() {
        setContentView(R.layout.pangrowth_luckycat_dialog_privacy)
        findViewById<ImageView>(R.id.iv_agree)?.setOnClickListener {
            // Set before dismiss so the override reports confirm rather than cancel.
            agreed = true
            dismiss()
        }
        // Without LinkMovementMethod the clickable spans in the text would not respond to taps.
        findViewById<TextView>(R.id.tv_privacy)?.movementMethod = LinkMovementMethod.getInstance()
        // Only content containing both "</a>" and "href=" goes through linkify; other content is
        // parsed by Html.fromHtml and its spans are left unchanged.
        if (privacyContent.contains("</a>") && privacyContent.contains("href=")) {
            findViewById<TextView>(R.id.tv_privacy)?.text = linkify(privacyContent)
        } else {
            findViewById<TextView>(R.id.tv_privacy)?.text = Html.fromHtml(privacyContent)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The callback fires after super.dismiss, once for each call to dismiss.
        if (agreed) {
            callback.onConfirm()
        } else {
            callback.onCancel()
        }
    }


    /**
     * html url跳转实现
     */
    private fun linkify(html: String): CharSequence {
        val text = Html.fromHtml(html)
        val htmlBuilder = SpannableStringBuilder(text)
        // Each URLSpan is replaced by a PrivacyLinkSpan over the same range with the same flags.
        // The link text and url are passed to the new span.
        val spans = htmlBuilder.getSpans(0, text.length, URLSpan::class.java)
        for (span in spans) {
            val start = htmlBuilder.getSpanStart(span)
            val end = htmlBuilder.getSpanEnd(span)
            val flags = htmlBuilder.getSpanFlags(span)
            htmlBuilder.removeSpan(span)
            htmlBuilder.setSpan(PrivacyLinkSpan(activity, htmlBuilder.subSequence(start, end), span.url), start, end, flags)
        }
        return htmlBuilder
    }

}
