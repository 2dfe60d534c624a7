/*
 * Shows the result page of a finished new-user red packet inside a host dialog. It fills the views
 * from a RedPacketModel and picks what the main button does: withdraw directly, watch a reward
 * video and then withdraw, watch a video for a bonus, or just close. It reports each show, click,
 * dismiss and end to RedManager. setContentView must run first, because it fills the lateinit
 * views that every later method reads and stores the model that click handlers read back.
 * Withdrawals go through WithdrawManager with an inner callback. If the primary channel fails,
 * that callback tries the backup task key on the other channel once, and otherwise hands off to
 * the withdraw page.
 */
package com.tt.ug.luckycat.game

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.impl.privacy.PrivacyDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.impl.withdraw.view.WithDrawResultDialogActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import com.tt.ug.luckycat.game.WithdrawManager.WithdrawResult
import com.tt.ug.luckycat.game.CommonAdLoader.ExcitingVideoAdRequest
import org.json.JSONObject
import java.util.LinkedHashMap

/**
 * Page logic for a host dialog, which supplies the layout, views, context, activity and finish.
 * initialModel may be null, and then the page ends at once with STATUS_UNKNOWN.
 */
class NewUserRedPacketDoneDelegate(private val host: DialogHost, private val initialModel: RedPacketModel?) : PageView {

    /**
     * Set only by bindModel and stays null until then; startExcitingVideoAd reads it later from
     * click handlers and unwraps it with !!.
     */
    private var model : RedPacketModel? = null
    private lateinit var closeButton : CountDownView
    private lateinit var titleText : TextView
    private lateinit var moneyText : TextView
    private lateinit var actionButton : TextView
    private lateinit var tagText : TextView
    private lateinit var tipText : TextView
    private lateinit var doneTagText : TextView

    /**
     * The layout must be set before bindViews, since the view lookups run against it. When
     * initialModel is null the host is finished, but the close listener and countdown below are
     * still set up on the bound views.
     */
    override fun setContentView(layoutId: Int) {
        host.setContentView(layoutId)
        bindViews()
        host.setCancelOnTouchOutside()
        host.lockPortraitOrientation()
        if (initialModel != null){
            bindModel(initialModel)
            RedManager.onShow(DialogType.RED_DONE)
        } else{
            RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
            host.finish()
        }
        // The close tap reports the click, finishes the host, then reports dismiss and an end of
        // user cancel, in that order.
        closeButton.setOnClickListener {
            RedManager.onCloseClick(DialogType.RED_DONE)
            host.finish()
            RedManager.onDismiss(DialogType.RED_DONE)
            RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL)
        }
        // a close type of 0 leaves the countdown off
        if (SettingsManager.instance.dialogCloseType != 0){
            // The boolean passed is true only for close type 1; any other nonzero type starts the
            // countdown with false.
            closeButton.startCountDown(SettingsManager.instance.dialogCloseCountDown,(SettingsManager.instance.dialogCloseType == 1))
        }
    }
    /**
     * Reports dismiss and an end of user cancel each time it is called.
     */
    override fun finish() {
        RedManager.onDismiss(DialogType.RED_DONE)
        RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL)
    }

    /**
     * Touches the lateinit closeButton, so it is valid only after setContentView has bound the
     * views.
     */
    override fun release() {
        closeButton.resetCountDown()
    }

    /**
     * Every field here is lateinit, so each of these ids must exist in the layout set just before.
     */
    private fun bindViews(){
        closeButton = host.findViewById(R.id.pangrowth_dialog_redpacket_done_close)
        titleText = host.findViewById(R.id.dialog_redpacket_done_title)
        moneyText = host.findViewById(R.id.pangrowth_dialog_redpacket_done_money_text)
        actionButton = host.findViewById(R.id.pangrowth_dialog_redpacket_done_btn)
        tagText = host.findViewById(R.id.pangrowth_dialog_tag)
        tipText = host.findViewById(R.id.pangrowth_dialog_redpacket_done_tip)
        doneTagText = host.findViewById(R.id.pangrowth_dialog_redpacket_done_tag)
    }

    private fun bindModel(model: RedPacketModel) {
        this.model = model

        // The current size, the title, a 240dp width limit and a 12sp floor are passed in. A
        // result of 0 or less counts as no fit, and the fixed fallback title is shown at the
        // layout's own size.
        val titleTextSize = TextSizeUtils.findFittingTextSize(
            titleText.textSize.toInt(), model.displayTitleFirst,
            UIUtils.dip2Px(host.getContext(), 240f).toInt(), UIUtils.sp2px(12f)
        )
        if (titleTextSize > 0) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
            titleText.text = model.displayTitleFirst
        } else {
            titleText.text = "恭喜！红包入账"
        }

        moneyText.text = RedUtils.formatAmount(model.rewardAmount)
        Logger.d("RedPacketDoneDialogActivity", "model.canWithdraw() = " + model.canWithdraw() + ", model taskCashType = " + model.takeCashType)

        // canWithdraw picks the withdraw-style button by takeCashType. If it is false, the plain
        // or bonus-video buttons from bindButtons are used.
        if (model.canWithdraw()) {
            val btnTextSize = TextSizeUtils.findFittingTextSize(
                actionButton.textSize.toInt(), model.displayBtn,
                UIUtils.dip2Px(host.getContext(), 240f).toInt(), UIUtils.sp2px(12f)
            )

            if (btnTextSize > 0) {
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize.toFloat())
                actionButton.text = model.withdrawDisplay
            } else {
                actionButton.text = "立即提现"
            }

            // There is no else branch. If takeCashType matches none of these states, this method
            // sets no click listener and does not call bindButtons.
            when (model.takeCashType) {
                // Direct withdraw. The show event is logged at once and the click event on tap,
                // each with path "coin" when the flow came from H5 and "app" otherwise.
                RedPacketStates.getStateOne(), RedPacketStates.getStateTwo() -> {
                    val payload = JSONObject()
                    payload.put("path", if (RedManager.isFromH5) "coin" else "app")
                    LuckyCatConfigManager.getInstance().logAppEvent("withdraw_new_redpack_show", payload)
                    actionButton.setOnClickListener {
                        val payloadClick = JSONObject()
                        payloadClick.put("path", if (RedManager.isFromH5) "coin" else "app")
                        LuckyCatConfigManager.getInstance().logAppEvent("withdraw_new_redpack_click", payloadClick)
                        RedManager.onClick(DialogType.RED_DONE, "withdraw")
                        Logger.d(RedManager.TAG, "done click withdraw")
                        takeCashOut(model)
                    }
                }

                // Withdraw after watching a video. The video is preloaded here, but the tap only
                // starts it and finishes the host. takeCashOut runs later, from the ad's
                // onAdClosed, and only when a reward was granted.
                RedPacketStates.currentState->{
                    val watchingVideoTagText : CharSequence? = host.getContext().resources?.getText(R.string.watching_video_take_cash_out) ?: ""
                    tagText.text = watchingVideoTagText
                    Logger.d("RedPacketDoneDialogActivity", "start ad video, takeCashRit = " + model.takeCashRit)
                    // A takeCashRit of 0 means there is no video slot, so the page falls back to
                    // the ordinary buttons.
                    if (model.takeCashRit != 0){
                        reportAdShow()
                        loadRewardVideo(model,true)
                        actionButton.setOnClickListener {
                            RedManager.onClick(DialogType.RED_DONE,"ad")
                            startExcitingVideoAd()
                            reportAdClick()
                            host.finish()
                            RedManager.onDismiss(DialogType.RED_DONE)
                        }
                    }else{
                        bindButtons(model)
                    }
                }

                RedPacketStates.getStateThree()->{
                    bindButtons(model)
                }
            }
        } else {
            bindButtons(model)
        }
    }

    /**
     * A null model is only logged. Otherwise the withdrawal uses the primary amount and task key
     * (index 0); the backup key at index 1 is used only by the callback when the primary channel
     * fails.
     */
    private fun takeCashOut(model: RedPacketModel?) {
        if (model == null) {
            Logger.d("RedPacketDoneDialogActivity", "mode is null.\n stacktrace = " + StackTraceHelper.getStackTrace())
            return
        }
        Logger.d("RedPacketDoneDialogActivity", "takingCashOut: first type = " + model.withdrawTaskKey0 + ", amount = " +
                model.withdrawAmount0 + ", second type = " + model.withDrawTaskKey1 + ", amount = " +
                model.withdrawAmount1)

        WithdrawTracker.reportWithdrawStart(WithdrawManager.EnterFrom.RED_PACKET)
        RedPacketLogHelper.logWithdrawStart()
        val activityContext = host.getContext()
        // True only in the watch-video-then-withdraw state. It is passed through so
        // WithdrawManager knows the withdrawal follows a video.
        val isTakeCash = model.takeCashType == RedPacketStates.currentState

        // LinkedHashMap keeps insertion order. The source flag is added only for flows from H5, so
        // other flows send an empty map.
        val params: MutableMap<String, String> = LinkedHashMap()
        if (RedManager.isFromH5) {
            params["pangrowth_luckycat_source"] = "1"
        }
        WithdrawManager.goWithdraw(activityContext, WithdrawManager.EnterFrom.RED_PACKET, model.withdrawAmount0,
            model.withdrawTaskKey0, isTakeCash, params, RedPacketDoneDialogWithDrawCallback(model)
        )

    }

    /**
     * Logs the show and click events, both tagged with task_name "newbie_redpack", for each bonus
     * or take-cash video offer.
     */
    private fun reportAdShow() {
        val payload = JSONObject()
        payload.put("task_name", "newbie_redpack")
        LuckyCatConfigManager.getInstance().logAppEvent("inspire_ad_again_show", payload)
    }

    private fun reportAdClick() {
        val payload = JSONObject()
        payload.put("task_name", "newbie_redpack")
        LuckyCatConfigManager.getInstance().logAppEvent("inspire_ad_again_click", payload)
    }
    /**
     * isTakeCash picks takeCashRit, otherwise adRit, and the chosen slot id is passed as its
     * decimal string. The withdraw path preloads with true and bindButtons with false.
     */
    private fun loadRewardVideo(model: RedPacketModel, isTakeCash: Boolean) {
        val extra = JSONObject()
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(
            host.getContext(), (if (!isTakeCash) model.adRit else model.takeCashRit).toString(), extra, RewardVideoAdListener()
        )
    }

    private fun startExcitingVideoAd() {
        // The flag reads only the stored model, not which button was tapped. So the bindButtons
        // video button also takes the take-cash path when canWithdraw is false while takeCashType
        // equals currentState and takeCashRit is nonzero.
        val isTakeCashAfterWatchingVideo = model != null && model!!.takeCashType == RedPacketStates.currentState && model!!.takeCashRit != 0
        Logger.d(
            "RedPacketDoneDialogActivity",
            "startExcitingVideoAd: isTakeCashAfterWatchingVideo = " + isTakeCashAfterWatchingVideo
                    + ", takeCashRit = " + if (isTakeCashAfterWatchingVideo) model!!.takeCashRit else model!!.adRit
        )
        // Both branches send the bonus task key and amount, the chosen slot id and the "box"
        // position with the request.
        val taskDoneExtra = JSONObject()
        taskDoneExtra.put("task_key", model!!.adTaskKey)
        taskDoneExtra.put("amount", model!!.adAmount)
        taskDoneExtra.put("ad_rit", if (isTakeCashAfterWatchingVideo) model!!.takeCashRit.toString() else model!!.adRit.toString())
        taskDoneExtra.put("ad_alias_position", "box")
        val ritString = if (isTakeCashAfterWatchingVideo) model!!.takeCashRit.toString() else model!!.adRit.toString()
        // Take-cash branch: a rewarded close leads to the withdrawal, and a close without reward
        // ends the flow as a failed video watch. A playback error shows a toast and ends with
        // STATUS_REWARD_SUCCESS_CLICK_AD.
        if (isTakeCashAfterWatchingVideo) {
            CommonAdLoader.startExcitingVideoAd(
                host.getActivity(), ExcitingVideoAdRequest(ritString, taskDoneExtra, "newbie_redpack"),
                object : StatusListener() {
                    override fun onAdClosed(hasReward: Boolean) {
                        if (hasReward) {
                            Logger.d(
                                "RedPacketDoneDialogActivity",
                                "Watching ad video success, goto take cash."
                            )
                            takeCashOut(model)
                        } else {
                            Logger.d("RedPacketDoneDialogActivity", "Watching ad video: close ad.")
                            RedManager.onEnd(EndStatus.STATUS_FAIL_WATCH_AD_VIDEO)
                        }
                    }

                    override fun onError(errorCode: Int, msg: String?, sdkErrorCode: Int) {
                        super.onError(errorCode, msg, sdkErrorCode)
                        LuckyCatConfigManager.getInstance().showToast(host.getContext(), "播放失败，请稍后重试")
                        RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_CLICK_AD)
                    }
                })
        } else {
            // Bonus branch: it passes the ad task key and the H5 source flag to the task-aware
            // loader. On error it only shows the toast, since the tap in bindButtons has already
            // reported the end.
            val params: MutableMap<String, String> = LinkedHashMap()
            if (RedManager.isFromH5) {
                params["pangrowth_luckycat_source"] = "1"
            }
            CommonAdLoader.startExcitingVideoAdWithTask(
                host.getActivity(), ExcitingVideoAdRequest(ritString, taskDoneExtra, "newbie_redpack"),
                model!!.adTaskKey, params, false, object : StatusListener() {
                    override fun onError(errorCode: Int, msg: String?, sdkErrorCode: Int) {
                        super.onError(errorCode, msg, sdkErrorCode)
                        LuckyCatConfigManager.getInstance().showToast(host.getContext(), "播放失败，请稍后重试")
                    }
                })
        }
    }

    /**
     * Hides the tag and tip and chooses between a bonus-video button and a plain OK button. The
     * label starts as a fixed literal and is replaced only when model text fits.
     */
    private fun bindButtons(model: RedPacketModel) {
        tagText.visibility = View.GONE
        tipText.visibility = View.GONE
        var btnText = "好的"
        if (model.canInspireAd()) {
            btnText = "看视频再领最高666金币"
            reportAdShow()
            loadRewardVideo(model, false)
            // The end is reported as STATUS_REWARD_SUCCESS_CLICK_AD at tap time, before the video
            // has played. The host is finished right after the ad starts.
            actionButton.setOnClickListener {
                RedManager.onClick(DialogType.RED_DONE, "ad")
                startExcitingVideoAd()
                reportAdClick()
                host.finish()
                RedManager.onDismiss(DialogType.RED_DONE)
                RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_CLICK_AD)
            }
        } else {
            actionButton.setOnClickListener {
                RedManager.onClick(DialogType.RED_DONE, "ok")
                host.finish()
                RedManager.onDismiss(DialogType.RED_DONE)
                RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_CLICK_OK)
            }
        }

        actionButton.text = btnText
        // displayBtn replaces the label only when it is non-empty and a size of 12sp or more fits
        // in 240dp; otherwise the literal set above stays.
        if (model.displayBtn.isNotEmpty()) {
            val textSizeBtn = TextSizeUtils.findFittingTextSize(
                actionButton.textSize.toInt(), model.displayBtn,
                UIUtils.dip2Px(host.getContext(), 240f).toInt(), UIUtils.sp2px(12f)
            )
            if (textSizeBtn > 0) {
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBtn.toFloat())
                actionButton.text = model.displayBtn
            }
        }

        // The tag uses a tighter 100dp width and an 8sp floor. doneTagText is made visible only
        // here, so in any other case it keeps its layout visibility.
        if (model.displayTag.isNotEmpty()) {
            val textSizeTag = TextSizeUtils.findFittingTextSize(
                doneTagText.textSize.toInt(), model.displayTag,
                UIUtils.dip2Px(host.getContext(), 100f).toInt(), UIUtils.sp2px(8f)
            )
            if (textSizeTag > 0) {
                doneTagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTag.toFloat())
                doneTagText.text = model.displayTag
                doneTagText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Inner class, so it can reach host and onWithdrawCancelled. It keeps the model for the backup
     * key and amount, and it passes itself to the backup withdrawal.
     */
    private inner class RedPacketDoneDialogWithDrawCallback(val model: RedPacketModel) : WithdrawManager.WithdrawCallback {
        override fun onResult(status: WithdrawResult) {
            // The channel is always parsed from the primary key, even when the result comes from
            // the backup attempt. For example, if WX is primary and fails, ALIPAY is tried with
            // key 1. If that also fails, the ALIPAY-fail branch still sees WX and ends the flow,
            // so there is at most one retry.
            val withdrawType = RedUtils.parseWithdrawType(model.withdrawTaskKey0)
            Logger.d("RedPacketDoneDialogActivity", "RedPacketDoneDialogWithDrawCallback: withdrawType = $withdrawType, status = $status")
            when (status) {
                // The result channel comes from the status itself, not from withdrawType, because
                // a backup attempt may have succeeded on the other channel.
                WithdrawResult.WITHDRAW_SUCCESS_DIALOG_WX, WithdrawResult.WITHDRAW_SUCCESS_DIALOG_ALIPAY -> {
                    Logger.d(
                        "RedPacketDoneDialogActivity",
                        "withdraw success, status = " + status + ", amount = " + status.getAmount()
                    )
                    WithdrawTracker.reportWithdrawResult(WithdrawManager.EnterFrom.RED_PACKET, withdrawType, status)
                    RedPacketLogHelper.logWithdrawEnd(status)
                    val cfg = LuckyCatConfigManager.getInstance()
                    val activity = host.getActivity()
                    // The in-process dialog needs a live activity. Without dialog mode or without
                    // an activity, the result activity is started from the application context.
                    if (cfg.isRedPackageDialogMode && activity != null) {
                        Logger.v(
                            TAG,
                            "NewUserRedPacketLogicDelegate, show RedPacketResultDialog."
                        )
                        WithdrawDialog(
                            activity, status.getAmount(), if (status == WithdrawResult.WITHDRAW_SUCCESS_DIALOG_WX) {
                                WithdrawApi.WithdrawChannel.WX
                            } else {
                                WithdrawApi.WithdrawChannel.ALIPAY
                            }
                        ).show()
                    } else {
                        Logger.v(
                            TAG,
                            "NewUserRedPacketLogicDelegate, start WithDrawResultDialogActivity."
                        )
                        WithDrawResultDialogActivity.start(
                            cfg.appContext, status.getAmount(),
                            if (status == WithdrawResult.WITHDRAW_SUCCESS_DIALOG_WX) {
                                WithdrawApi.WithdrawChannel.WX
                            } else {
                                WithdrawApi.WithdrawChannel.ALIPAY
                            }
                        )
                    }
                    // A success reports dismiss and finishes the host but calls no
                    // RedManager.onEnd here.
                    RedManager.onDismiss(DialogType.RED_DONE)
                    host.finish()
                }
                WithdrawResult.WITHDRAW_CANCEL_NOT_LOGIN -> {
                    Logger.d("RedPacketDoneDialogActivity", "withdraw failed, WITHDRAW_CANCEL_NOT_LOGIN")
                    onWithdrawCancelled(WithdrawResult.WITHDRAW_CANCEL_NOT_LOGIN, withdrawType)
                }
                WithdrawResult.WITHDRAW_FAIL_ALIPAY -> {
                    Logger.d(
                        "RedPacketDoneDialogActivity",
                        "WITHDRAW_FAIL_ALIPAY, current type = $withdrawType"
                    )
                    when (withdrawType) {
                        WithdrawApi.WithdrawChannel.ALIPAY -> {
                            // A non-empty backup key leads to the other channel. Before that
                            // channel is used, the privacy dialog is shown first.
                            if (model.withDrawTaskKey1.length > 0) {
                                Logger.d(
                                    "RedPacketDoneDialogActivity", "Main type is alipay, backup success, use wx."
                                )
                                PrivacyHelper.showPrivacyDialog(host.getContext(), object : PrivacyDialogActivity.PrivacyCallback {
                                    override fun onAgree() {
                                        Logger.d("RedPacketDoneDialogActivity", "RedPacketDoneDialogActivity:agree")
                                        val params: MutableMap<String, String> = LinkedHashMap()
                                        if (RedManager.isFromH5) {
                                            params["pangrowth_luckycat_source"] = "1"
                                        }
                                        // this@ is needed because plain this here would be the
                                        // anonymous PrivacyCallback. The backup result comes back
                                        // to this same callback.
                                        WithdrawManager.goWithdrawByWechat(host.getContext(), WithdrawManager.EnterFrom.RED_PACKET,
                                            model.withdrawAmount1, model.withDrawTaskKey1,
                                            model.takeCashType == RedPacketStates.currentState,
                                            params, this@RedPacketDoneDialogWithDrawCallback
                                        )
                                    }

                                    override fun onDisagree() {
                                        Logger.d("RedPacketDoneDialogActivity", "RedPacketDoneDialogActivity:disagree")
                                        // A refusal is fed back as a WX auth refusal. With an
                                        // ALIPAY primary it lands in the WX-failure group below
                                        // and ends in onWithdrawCancelled.
                                        onResult(WithdrawResult.WITHDRAW_WX_AUTH_DISAGREE)
                                    }
                                })
                            } else {
                                Logger.d(
                                    "RedPacketDoneDialogActivity",
                                    "Main type is alipay, but backup task key is empty, goto h5."
                                )
                                onWithdrawCancelled(WithdrawResult.WITHDRAW_FAIL_ALIPAY, withdrawType)
                            }
                        }
                        // A WX primary that reaches an ALIPAY failure means the backup attempt has
                        // also failed.
                        WithdrawApi.WithdrawChannel.WX -> {
                            Logger.d(
                                "RedPacketDoneDialogActivity",
                                "Main type is wx, and alipay also failed, goto h5."
                            )
                            onWithdrawCancelled(WithdrawResult.WITHDRAW_FAIL_ALIPAY, withdrawType)
                        }
                    }
                }
                // These statuses all count as a failure on the WX channel.
                WithdrawResult.WITHDRAW_FAIL_WX, WithdrawResult.WITHDRAW_TIMEOUT,
                WithdrawResult.WITHDRAW_WX_AUTH_DISAGREE, WithdrawResult.WITHDRAW_WX_AUTH_FAIL,
                WithdrawResult.WITHDRAW_WX_NO_INSTALL, WithdrawResult.WITHDRAW_WX_NO_PARAMS -> {
                    Logger.d(
                        "RedPacketDoneDialogActivity",
                        "wx failed, endStatus = " + status + ", current type = " + withdrawType
                    )
                    when (withdrawType) {
                        WithdrawApi.WithdrawChannel.ALIPAY -> {
                            Logger.d(
                                "RedPacketDoneDialogActivity",
                                "Main type is alipay, but backup type failed, goto h5."
                            )
                            onWithdrawCancelled(status, withdrawType)
                        }
                        WithdrawApi.WithdrawChannel.WX -> {
                            if (model.withDrawTaskKey1.length > 0) {
                                Logger.d(
                                    "RedPacketDoneDialogActivity", "Main type is wx, backup success, use alipay."
                                )
                                val params: MutableMap<String, String> = LinkedHashMap()
                                if (RedManager.isFromH5) {
                                    params["pangrowth_luckycat_source"] = "1"
                                }
                                // Here this is the callback itself, since this code is not inside
                                // an anonymous object. Unlike the WX call, no take-cash flag is
                                // passed.
                                WithdrawManager.goWithdrawByAlipay(host.getContext(), WithdrawManager.EnterFrom.RED_PACKET,
                                    model.withdrawAmount1, model.withDrawTaskKey1, params, this
                                )
                            } else {
                                Logger.d(
                                    "RedPacketDoneDialogActivity",
                                    "Main type is wx, but backup task key us empty, goto h5."
                                )
                                onWithdrawCancelled(status, withdrawType)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every failure or cancel that ends without a backup comes here. Whatever the status, the end
     * is reported as STATUS_REWARD_SUCCESS_WITHDRAW_CANCEL_NOT_LOGIN, while the tracker still gets
     * the real status and channel. The withdraw page is opened before the host is finished.
     */
    private fun onWithdrawCancelled(
        status: WithdrawResult,
        channel: WithdrawApi.WithdrawChannel
    ) {
        WithdrawTracker.reportWithdrawResult(WithdrawManager.EnterFrom.RED_PACKET, channel, status)
        RedPacketLogHelper.logWithdrawEnd(status)
        RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_CANCEL_NOT_LOGIN)
        RedManager.onDismiss(DialogType.RED_DONE)
        WithdrawManager.openWithdrawPage(host.getContext())
        host.finish()
    }

    /**
     * Passed to each reward-video preload; neither callback changes the page state.
     */
    class RewardVideoAdListener : IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {

        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {

        }
    }

    private companion object {
        /**
         * Used only by the verbose logs in the withdraw-success branch; the other logs pass their
         * tag strings inline.
         */
        private const val TAG = "NewUserRedPacketDoneLogicDelegate"
    }

}
