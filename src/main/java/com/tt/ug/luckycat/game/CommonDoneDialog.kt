/*
 * A dialog shown when a task finishes. It shows a title, an icon, an optional tag and an optional
 * link button, all filled in from a CommonDoneModel by bindModel. When the model carries valid ad
 * fields, bindModel preloads a rewarded video, and the confirm button later plays it and claims
 * the reward through RewardAdCallback. Text that is too wide for its slot is shrunk by
 * measureTextSize. Every show and dismiss is forwarded to the event listener and reported.
 * bindModel must run before the confirm button is tapped, because requestReward reads the model
 * with non-null assertions.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses can react through onPrimaryAction, onDismissed and getTaskName, and can replace the
 * button setup by overriding bindButton.
 */
open class CommonDoneDialog(context: Activity) : Dialog(context, R.style.pangrowth_luckycat_dialog), IExposeView {
    private var titleView: TextView? = null
    private var confirmButton: TextView? = null
    private var tagView: TextView? = null
    private var bottomButton: TextView? = null
    private var iconView: View? = null
    /**
     * The model is null until bindModel runs, and the reward code asserts that it is non-null.
     */
    private var model: CommonDoneModel? = null
    /**
     * This one Paint is only used to measure text, and measureTextSize changes its text size on
     * every probe.
     */
    private var paint = Paint()

    companion object {
        const val TAG = "CommonDoneDialog"
    }

    init {
        val window = window
        // These window flags and the fullscreen layout flag let the dialog draw under the status
        // bar.
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window?.decorView
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Back and outside taps cannot close the dialog, so it closes only through the close,
        // confirm or bottom button.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.pangrowth_luckycat_dialog_common_done)
        setOwnerActivity(context)
        initViews()
    }

    private fun initViews() {
        titleView = findViewById(R.id.pangrowth_tv_dialog_common_done_title)
        confirmButton = findViewById(R.id.pangrowth_tv_dialog_common_done_btn)
        tagView = findViewById(R.id.pangrowth_tv_dialog_red_done_tag)
        iconView = findViewById(R.id.pangrowth_v_dialog_common_done_icon)
        bottomButton = findViewById(R.id.pangrowth_tv_dialog_common_done_btm_btn)
        bottomButton?.let {
            // This widens the bottom button's touch area by 10dp on each side.
            UIUtils.expandViewTouchDelegate(it, UIUtils.dip2Px(context, 10f).toInt())
        }
        val closeBtn = findViewById<CountDownView>(R.id.pangrowth_dialog_common_close)
        closeBtn?.setOnClickListener {
            dismiss()
        }
        // A dialogCloseType of 0 starts no countdown. Any other value starts one and passes
        // whether the type equals 1.
        if (SettingsManager.dialogCloseType != 0) {
            closeBtn?.startCountDown(SettingsManager.dialogCloseCountDown, SettingsManager.dialogCloseType == 1)
        }
        // This listener is replaced in bindButton's else branch when the model has no usable ad,
        // and then the button only dismisses. The order here is to play the ad first, then call
        // the subclass hook, then close.
        confirmButton?.setOnClickListener {
            requestReward()
            onDismissed()
            dismiss()
        }
    }

    /**
     * The same extra object goes to the ad call and to RewardAdCallback, which sends it again as
     * the reward request parameters.
     */
    private fun requestReward() {
        val extra = JSONObject()
        extra.put("task_key", model!!.adTaskKey)
        extra.put("amount", model!!.adAmount)
        extra.put("ad_rit", model!!.adRit.toString())
        extra.put("ad_alias_position", "box")
        LuckyCatConfigManager.getInstance().startRewardVideoAd(ownerActivity, model!!.adRit.toString(), extra, getTaskName(), RewardAdCallback(extra))
    }

    /**
     * This is the callback passed when preloading, where the result is ignored.
     */
    class EmptyRewardCallback: IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {
        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
        }
    }

    fun bindModel(model: CommonDoneModel) {
        this.model = model
        // A rewardNo of 0 picks the success icon, and any other value picks the fail icon.
        if (model.rewardNo == 0) {
            iconView?.background = context.getDrawable(R.drawable.pangrowth_luckycat_dialog_success_icon)
        } else {
            iconView?.background = context.getDrawable(R.drawable.pangrowth_luckycat_dialog_fail_icon)
        }
        val titleText = model.displayTitleFirst
        val titleTextSec = model.displayTitleSecond
        // With both parts set, the title reads "first second", and the colour span runs from the
        // first part's length to the end. For example, "AB" and "CD" give "AB CD" with characters
        // 2 to 5 coloured, so the space and the second part are red.
        var titleContent: CharSequence = if (titleText.isNotEmpty() && titleTextSec.isNotEmpty()) {
            val spannableString = SpannableString("$titleText $titleTextSec")
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FF4242"))
            spannableString.setSpan(colorSpan, titleText.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString
        } else if (titleText.isNotEmpty()) {
            titleText
        } else {
            "恭喜发财"
        }
        // The title must fit within 260dp at no less than 16sp. If it can't, the fixed fallback
        // title is shown at the view's current size.
        val titleSize = measureTextSize(titleView?.textSize?.toInt() ?: 0, titleContent.toString(), UIUtils.dip2Px(context, 260f).toInt(), UIUtils.sp2px(16f).toInt())
        if (titleSize > 0) {
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
            titleView?.text = titleContent
        } else {
            titleView?.text = "恭喜发财"
        }
        bindButton(confirmButton, model)
        val tag = model.displayTag
        // The tag becomes visible only if it is non-empty and fits 100dp at 8sp or more. Otherwise
        // the view is left as the layout set it.
        if (tag.isNotEmpty()) {
            val tagSize = measureTextSize(tagView?.textSize?.toInt() ?: 0, tag, UIUtils.dip2Px(context, 100f).toInt(), UIUtils.sp2px(8f).toInt())
            if (tagSize > 0) {
                tagView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagSize.toFloat())
                tagView?.text = model.displayTag
                tagView?.visibility = View.VISIBLE
            }
        }
        val bottomText = model.displayBottomBtn
        val bottomBtnUrl = model.bottomBtnSchema
        // The link button needs both a label and a target. Tapping it opens the target and closes
        // the dialog.
        if (bottomText.isNotEmpty() && bottomBtnUrl.isNotEmpty()) {
            bottomButton?.text = bottomText
            bottomButton?.visibility = View.VISIBLE
            bottomButton?.setOnClickListener {
                LuckyCatSdk.getInstance().openUrl(context, bottomBtnUrl)
                dismiss()
            }
        }
        // Binding also shows the dialog, so callers do not call show themselves.
        show()
    }

    protected fun requestRewardAd(model: CommonDoneModel) {
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(ownerActivity, model.adRit.toString(), JSONObject(), EmptyRewardCallback())
    }

    open fun bindButton(button: TextView?, model: CommonDoneModel) {
        var text = "好的"
        // All four checks must pass to offer the ad: showAd is set, there is a task key, the ad id
        // is non-zero and the amount is positive. Then the subclass hook runs and the ad is
        // preloaded at bind time, not on tap.
        if (model.showAd && model.adTaskKey.isNotEmpty() && model.adRit != 0 && model.adAmount > 0) {
            text = "看视频再领最高666金币"
            onPrimaryAction()
            requestRewardAd(model)
        } else {
            button?.setOnClickListener {
                dismiss()
            }
        }
        button?.text = text
        val buttonText = model.displayBtn
        // A non-empty displayBtn replaces the default label, but only if it fits 240dp at 12sp or
        // more.
        if (buttonText.isNotEmpty()) {
            val btn = measureTextSize(button?.textSize?.toInt() ?: 0, buttonText, UIUtils.dip2Px(context, 240f).toInt(), UIUtils.sp2px(12f).toInt())
            if (btn > 0) {
                button?.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.toFloat())
                button?.text = buttonText
            }
        }
    }

    open fun onPrimaryAction() {

    }

    open fun onDismissed() {

    }

    open fun getTaskName(): String {
        return ""
    }

    /**
     * This handles the result of the played ad and claims the reward at most once per kind, first
     * or again. A flag is set only when the claim succeeds, so a failed claim lets a later success
     * callback try again.
     */
    inner class RewardAdCallback(params: JSONObject) : IRewardVideoAdCallback {

        inner class FirstRewardCallback : RewardMoneyCallback {
            override fun onSuccess(reward: RewardMoney) {
                rewarded = true
            }

            override fun onFailed(errorCode: Int, errMsg: String) {

            }
        }

        inner class AgainRewardCallback : RewardMoneyCallback {
            override fun onSuccess(reward: RewardMoney) {
                againRewarded = true
            }

            override fun onFailed(errorCode: Int, errMsg: String) {

            }
        }

        private var params: JSONObject? = null
        @Volatile var rewarded: Boolean = false
        @Volatile var againRewarded: Boolean = false

        init {
            this.params = params
        }

        override fun onRewardSuccess(rewardData: RewardData) {
            // Only resultCode 2 triggers a claim, and the isAwardAgain flag picks which flag and
            // which claim mode are used.
            if (rewardData.resultCode == 2) {
                if (!rewardData.isAwardAgain) {
                    if (rewarded) {
                        return
                    }
                    RewardTaskManager.requestReward(model!!.adTaskKey, params!!, false, FirstRewardCallback())
                } else {
                    if (againRewarded) {
                        return
                    }
                    RewardTaskManager.requestReward(model!!.adTaskKey, params!!, true, AgainRewardCallback())
                }
            }
        }

        /**
         * The report is built only for logging. The user sees a fixed toast.
         */
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            val report = JSONObject()
            try {
                report.put("error_code", errorCode)
                report.put("error_msg", "start exciting video ad error")
                report.put("detail_error_sdk", sdkErrorCode)
                report.put("detail_error_msg", errorMsg)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            LuckyCatConfigManager.getInstance().showToast(this@CommonDoneDialog.context, "播放失败，请稍后重试")
            Logger.e(TAG, "start exciting video ad error, error info = $report")
        }
    }

    // Returns the largest size from textSize down to minTextSize at which text fits into maxWidth, or 0 if none does.
    fun measureTextSize(textSize: Int, text: String, maxWidth: Int, minTextSize: Int): Int {
        // Empty text returns 0, so callers fall back or leave the view hidden.
        if (text.isEmpty()) {
            return 0
        }

        fun needShrinkText(size: Int, width: Int): Boolean {
            paint.textSize = size.toFloat()
            return paint.measureText(text) > width
        }


        // If the text fits at the starting size, that size is returned, even when it is below
        // minTextSize. Otherwise the sizes are tried one pixel at a time down to minTextSize. For
        // example, text 300px wide at 48px with a 260px limit, and width growing in step with
        // size, first fits at 41. If the start is below the minimum, the range is empty and the
        // result is 0.
        return when {
            !needShrinkText(textSize, maxWidth) -> textSize
            else -> (textSize downTo minTextSize).firstOrNull {
                !needShrinkText(it, maxWidth)
            } ?: 0
        }
    }

    override var mEventListener: IEventListener? = null

    /**
     * Each show notifies the listener with "show" and reports the task name from getTaskName.
     */
    override fun show() {
        super.show()
        mEventListener?.onEvent("show", null)
        EventReporter2.reportEvent("done_dialog_show", "task_name" to getTaskName())
    }

    override fun dismiss() {
        super.dismiss()
        mEventListener?.onEvent("dismiss", null)
        // The countdown is reset so that a later show starts it fresh.
        val closeBtn = findViewById<CountDownView>(R.id.pangrowth_dialog_common_close)
        closeBtn?.resetCountDown()
        EventReporter2.reportEvent("done_dialog_finish", "task_name" to getTaskName())
    }

}
