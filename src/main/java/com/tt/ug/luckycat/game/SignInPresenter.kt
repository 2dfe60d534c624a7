/*
 * Drives the daily sign-in popup. attachView renders the title, streak text and button into a
 * PopupView, and showReward plays a rewarded video whose close with reward submits the sign-in and
 * re-renders from the returned model. mModel is the one state every render step reads, and it is
 * replaced only when the server confirms the same day as signed. detachView nulls the view, so
 * late ad or network callbacks skip UI work but still reach callback.
 */
package com.tt.ug.luckycat.game

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.utils.UIUtils

class SignInPresenter(var mModel: SigninDetailModel) : TaskPresenter {

    private var view: PopupView? = null
    var callback: SignInCallback? = null

    /**
     * The view is stored before rendering because every render step goes through the view field;
     * today is one-based, so day 3 highlights index 2.
     */
    override fun attachView(view: PopupView) {
        this.view = view
        renderTitle()
        renderDays()
        renderButton()
        this.view?.showTasks(mModel.dayList, mModel.today - 1, mModel.isSigned)
    }

    override fun detachView() {
        this.view = null
    }

    private fun renderTitle() {
        var fontSize = UIUtils.sp2px(20f)
        val popup = mModel.taskPopup
        val titleFirst = popup.displayTitleFirst
        val titleSecond = popup.displayTitleSecond

        // Only when both parts are non-empty is a two-part title built; with one part missing, the
        // first part is used alone, and with both empty the fixed fallback is shown.
        var titleText: CharSequence = if (titleFirst.isEmpty() || titleSecond.isEmpty()) {
            if (!titleFirst.isEmpty()) titleFirst else "恭喜发财"
        } else {
            val spannable = SpannableString("$titleFirst $titleSecond")
            // The colour span starts at the end of the first part, so the space and second part
            // are coloured; for "ab cd" it covers offsets 2 to 5.
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF4242")), titleFirst.length, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable
        }

        // The fitting size is asked for with a 20sp start, a 260dp width and a 16sp floor; a
        // non-positive result is taken as no fit.
        val autoFontSize = TextSizeUtils.findFittingTextSize(
            fontSize,
            titleText.toString(),
            UIUtils.dip2Px(view?.getContext(), 260f).toInt(),
            UIUtils.sp2px(16f)
        )
        if (autoFontSize > 0) {
            fontSize = autoFontSize
        } else {
            // no fitting font size: fall back to the default title
            titleText = "恭喜发财"
        }
        view?.setTitle(fontSize, titleText)
    }

    private fun renderDays() {
        // An unsigned streak does not count today: today 3 and unsigned gives 2 days, signed gives
        // 3.
        val days = mModel.today - if (mModel.isSigned) 0 else 1
        view?.setDayText(UIUtils.sp2px(12f), "已连续签到${days}天")
    }

    private fun renderButton() {
        var buttonText = "好的"
        var fontSize = UIUtils.sp2px(16f)
        val popup = mModel.taskPopup

        // The ad is preloaded on every render, so after a successful grant it is preloaded again
        // for the refreshed model.
        if (popup.adRit.isNotEmpty()) {
            LuckyCatConfigManager.getInstance().logAppEvent("inspire_ad_again_show", org.json.JSONObject().apply {
                put("task_name", "sign_in")
            })
            requestRewardAd(popup.adRit)
        }

        if (!popup.displayBtn.isEmpty()) {
            val autoFontSize = TextSizeUtils.findFittingTextSize(
                fontSize,
                popup.displayBtn,
                UIUtils.dip2Px(view?.getContext(), 240f).toInt(),
                UIUtils.sp2px(12f)
            )
            // The configured text replaces the default only when a size is found; otherwise the
            // default text keeps 16sp.
            if (autoFontSize > 0) {
                fontSize = autoFontSize
                buttonText = popup.displayBtn
            }
        }
        view?.setButtonText(fontSize, buttonText)
    }

    override fun close() {
        view?.dismiss()
        // onClose fires only when the day is not yet signed; after a grant, closing stays silent.
        if (!mModel.isSigned) {
            callback?.onClose()
        }
    }

    override fun showReward() {
        val popup = mModel.taskPopup
        // With no ad slot there is nothing to play, so the popup closes and reports -1.
        if (popup.adRit.isEmpty()) {
            view?.dismiss()
            callback?.onError(-1, "")
            return
        }
        // Confirm is disabled while the ad runs and re-enabled in the result callback, blocking
        // repeat taps.
        view?.setConfirmEnabled(false)
        playRewardAd { success ->
            view?.setConfirmEnabled(true)
            if (success) {
                grantTask()
            } else {
                LuckyCatConfigManager.getInstance().showToast(LuckyCatConfigManager.getInstance().context, "播放失败，请稍后重试")
            }
        }
    }

    private fun playRewardAd(listener: (Boolean) -> Unit) {
        // With no view or activity this returns without calling the listener.
        val v = view ?: return
        val act = v.getActivity() ?: return
        val ritJson = org.json.JSONObject().also {
            it.put("ad_rit", mModel.taskPopup.adRit)
            it.put("ad_alias_position", "box")
            it.put("ad_alias_position", "box")
        }
        CommonAdLoader.startExcitingVideoAd(act, CommonAdLoader.ExcitingVideoAdRequest(
            mModel.taskPopup.adRit,
            ritJson,
            "sign_in"
        ), object : StatusListener() {
            override fun onAdClosed(rewarded: Boolean) {
                super.onAdClosed(rewarded)
                // Success is whether the reward was granted by the time the ad closed, so the
                // grant follows the ad being closed, not shown.
                listener.invoke(rewarded)
            }
            override fun onError(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
                super.onError(errorCode, errorMsg, sdkErrorCode)
                listener.invoke(false)
            }
        })
    }

    private fun grantTask() {
        SigninDoneApi.submitSignIn(null, object : SignInDoneListener {
            override fun onDone(doneModel: SigninDetailModel) {
                LuckyCatConfigManager.getInstance().logAppEvent("do_task_done", org.json.JSONObject().apply {
                    put("task_name", "sign_in")
                    put("source", "client")
                })
                // The result is applied only when it is for the same day and marked signed; any
                // other reply closes the popup and reports -1.
                if (doneModel.today == mModel.today && doneModel.isSigned) {
                    mModel = doneModel
                    renderTitle()
                    renderDays()
                    renderButton()
                    view?.appendTasks(mModel.dayList, mModel.today - 1)

                    // The wallet is asked to refresh only while a view with an anchor is attached.
                    view?.getAnchorView()?.let { anchor ->
                        val walletService = ServiceManager.getInstance().getService(IWalletService::class.java)
                        walletService?.notifyUpdateWallet(null, anchor, object : PendantCallback {
                            override fun onComplete() {}
                        })
                    }
                    callback?.onExposed(null)
                } else {
                    view?.dismiss()
                    callback?.onError(-1, "")
                }
            }

            override fun onDoneError(errorCode: Int, message: String?) {
                view?.dismiss()
                callback?.onError(errorCode, message)
            }
        })
    }
}
