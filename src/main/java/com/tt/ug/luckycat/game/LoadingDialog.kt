package com.tt.ug.luckycat.game

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bytedance.ug.sdk.luckycat.utils.UIUtils

/**
 * Spinner with a line of text, opened by the page's luckycatShowLoading and closed only by
 * luckycatHideLoading (it does not cancel on back or outside taps, so SessionHolder stays in step).
 */
class LoadingDialog(text: String, activity: Activity) : BaseDialog(activity) {

    init {
        setCancelable(false)
        val padding = UIUtils.dip2Px(activity, 16f).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.parseColor("#CC000000"))
            addView(ProgressBar(activity))
            addView(TextView(activity).apply {
                this.text = text
                setTextColor(Color.WHITE)
            })
        }
        setContentView(content)
    }
}
