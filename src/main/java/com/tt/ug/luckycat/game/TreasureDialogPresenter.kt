/*
 * Drives the sign-in reward popup: attachView stores the view and fills the title, streak text,
 * button and task list from the SigninDetailModel. When taskPopup has both an ad rit and an ad
 * task key, binding logs a show event and requests the ad, and showReward later starts the
 * rewarded video before dismissing. After detachView every view call becomes a no-op.
 */
package com.tt.ug.luckycat.game

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import org.json.JSONObject

class TreasureDialogPresenter(val mModel: SigninDetailModel) : TaskPresenter {

    private var view: PopupView? = null

    /**
     * The view must be stored before the bind calls, since each one writes to it through the
     * nullable reference; the day passed to showTasks is today shifted down by one, so day 3
     * becomes 2.
     */
    override fun attachView(view: PopupView) {
        this.view = view
        bindTitle()
        bindDays()
        bindSubtitle()
        this.view?.showTasks(mModel.dayList, mModel.today - 1, mModel.isSigned)
    }

    override fun detachView() {
        this.view = null
    }

    private fun bindTitle() {
        val tp = mModel.taskPopup
        val title: CharSequence =
            when {
                // With both parts present, the span starts at the first part's length, so the
                // joining space and the second part get the color; with "ab" and "cd" it covers
                // positions 2 to 5 of "ab cd".
                tp.displayTitleFirst.isNotEmpty() && tp.displayTitleSecond.isNotEmpty() ->
                    SpannableString("${tp.displayTitleFirst} ${tp.displayTitleSecond}").apply {
                        setSpan(
                            ForegroundColorSpan(Color.parseColor("#FF4242")),
                            tp.displayTitleFirst.length,
                            length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                tp.displayTitleFirst.isNotEmpty() -> tp.displayTitleFirst
                else -> "恭喜发财"
            }
        val fitted = TextSizeUtils.findFittingTextSize(
            UIUtils.sp2px(20f),
            title.toString(),
            UIUtils.dip2Px(view?.getContext(), 260f).toInt(),
            UIUtils.sp2px(16f)
        )
        // A result of zero or below is treated as no fit, and the fixed default title replaces the
        // text at 20sp.
        if (fitted > 0){
            view?.setTitle(fitted, title)
        } else {
            // 标题过长时使用默认标题
            view?.setTitle(UIUtils.sp2px(20f), "恭喜发财")
        }
    }

    private fun bindDays() {
        val currentDay = mModel.today
        view?.setDayText(UIUtils.sp2px(12f), "已连续签到${currentDay}天")
    }

    private fun bindSubtitle() {
        val tp = mModel.taskPopup
        var newText = "好的"
        var newTextSize = UIUtils.sp2px(16f)
        // Runs at bind time, before any tap, and only when both ad fields are non-empty.
        if (tp.adRit.isNotEmpty() && tp.adTaskKey.isNotEmpty()) {
            val params = JSONObject()
            params.put("task_name", "sign_in")
            LuckyCatConfigManager.getInstance().logAppEvent("inspire_ad_again_show", params)
            requestRewardAd(tp.adRit)
        }
        if (tp.displayBtn.isNotEmpty()) {
            val btnTextSize = TextSizeUtils.findFittingTextSize(
                newTextSize,
                tp.displayBtn,
                UIUtils.dip2Px(view?.getContext(), 240f).toInt(),
                UIUtils.sp2px(12f)
            )
            // If displayBtn gets no positive size within 240dp, the default label and the 16sp
            // size stay.
            if (btnTextSize > 0){
                newTextSize = btnTextSize
                newText = tp.displayBtn
            }
        }
        view?.setButtonText(newTextSize, newText)
    }

    override fun showReward() {
        val tp = mModel.taskPopup
        if (tp.adRit.isNotEmpty() && tp.adTaskKey.isNotEmpty()) {
            openRewardAd()
        }
        view?.dismiss()
    }

    override fun close() {
        view?.dismiss()
    }

    private fun openRewardAd() {
        // With no view or no activity, no ad is loaded and nothing is reported.
        val activity = view?.getActivity() ?: return
        val tp = mModel.taskPopup
        val loadParamObj = JSONObject()
        loadParamObj.put("task_key", tp.adTaskKey)
        loadParamObj.put("ad_rit", tp.adRit)
        loadParamObj.put("ad_alias_position", "box")

        CommonAdLoader.startExcitingVideoAdWithTask(
            activity,
            CommonAdLoader.ExcitingVideoAdRequest(
                tp.adRit,
                loadParamObj,
                "sign_in",
            ),
            tp.adTaskKey,
            null,
            false,
            AdRewardCallback(),
        )
    }

    private class AdRewardCallback : StatusListener() {
        /**
         * Keeps the base StatusListener handling, then shows a retry toast using the config
         * manager's context.
         */
        override fun onError(code: Int, message: String?, sdkErrorCode: Int) {
            super.onError(code, message, sdkErrorCode)
            LuckyCatConfigManager.getInstance().showToast(LuckyCatConfigManager.getInstance().context, "播放失败，请稍后重试")
        }
    }

    override fun requestRewardAd(rit: String) {
        super.requestRewardAd(rit)
    }
}
