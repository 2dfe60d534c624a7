/*
 * Shows the new-user cash red packet dialog, animates it in, and turns taps into opening,
 * retention or close outcomes reported to RedManager. setContentView is the entry point: it binds
 * the views, then showRed wires clicks, starts the sound and runs the entrance, pulse, tag, shine
 * and digit-rolling animations. Opening goes through openPacket, an optional login, and
 * openRedPacket, which either jumps to a schema or calls RedDoneApi and then shows a result or
 * starts an auto withdrawal. The sound player, its two readiness flags and the pulse animator are
 * shared between these steps, and each exit path finishes the host before reporting dismiss or
 * end.
 */
package com.tt.ug.luckycat.game

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDoneDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.impl.widget.RedReflectView
import com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview.RollingTextView
import com.bytedance.ug.sdk.luckycat.impl.withdraw.view.WithDrawResultDialogActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.UIUtils

import org.json.JSONObject

/**
 * 新人红包 Dialog 业务逻辑。
 */
class NewUserRedPacketLogicDelegate(
    private val host: DialogHost,
    private val data: RedPopupModel?
) : PageView {

    /**
     * The lateinit views below are only assigned in initView, so nothing may touch them before
     * setContentView has run it.
     */
    private lateinit var mTitleView: TextView
    private lateinit var mTagView: TextView
    private lateinit var mMoneyUnitView: TextView
    private lateinit var mMoneyYuanText: RollingTextView
    private lateinit var mMoneyFenText: RollingTextView
    private lateinit var mMoneyTextDot: TextView
    private lateinit var mCloseView: CountDownView
    private lateinit var mOpenLayout: FrameLayout
    private lateinit var mReflectView: RedReflectView
    private lateinit var mShowLayout: RelativeLayout
    private lateinit var mOpenTextView: ImageView
    private lateinit var mLoadingView: ProgressBar
    private lateinit var mContinueView: TextView
    private lateinit var mRetainLoadingView: ProgressBar
    private lateinit var mAbandonView: TextView
    private lateinit var mRetainRootLayout: RelativeLayout
    private lateinit var mRetainCloseView: Button
    private lateinit var mRetainTagView: TextView

    /**
     * Created in initSound and released in release; it stays null if the content was never shown
     * with data.
     */
    private var mSoundPlayer: MediaPlayer? = null
    /**
     * Set on the main thread once the player has prepared; the delayed runnable in showRed reads
     * it to decide whether to start now or wait.
     */
    private var isPreparedSucc = false
    /**
     * Set when the delayed start arrives before preparation finished, so PlayOnPreparedRunnable
     * starts playback later and then clears it.
     */
    private var isPlay = false
    /**
     * Holds the endless pulse on the open button so openPacket can cancel it.
     */
    private var mAnimator: Animator? = null

    /**
     * The layout must be set before initView, because every findViewById there depends on it; with
     * no model the dialog reports an unknown end status and closes right away, but the security
     * event is reported either way.
     */
    override fun setContentView(resId: Int) {
        host.setContentView(resId)
        host.setCancelOnTouchOutside()
        host.lockPortraitOrientation()
        initView()
        if (data != null) {
            showRed(data)
            RedManager.onShow(DialogType.RED_PACKET)
        } else {
            RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
            host.finish()
        }
        LuckyCatConfigManager.getInstance().reportSecEvent("red_packet_show")
    }

    /**
     * runCatching keeps a failing player release from skipping the countdown reset that follows.
     */
    override fun release() {
        runCatching { mSoundPlayer?.release() }
        mCloseView.resetCountDown()
    }

    private fun initView() {
        mTitleView = host.findViewById(R.id.dialog_redpacket_title)
        mTagView = host.findViewById(R.id.pangrowth_dialog_tag)
        mMoneyUnitView = host.findViewById(R.id.pangrowth_dialog_redpacket_money_unit)
        mMoneyYuanText = host.findViewById(R.id.pangrowth_dialog_redpacket_money_text1)
        mMoneyFenText = host.findViewById(R.id.pangrowth_dialog_redpacket_money_text2)
        mMoneyTextDot = host.findViewById(R.id.pangrowth_dialog_redpacket_money_text_dot)
        mCloseView = host.findViewById(R.id.pangrowth_dialog_redpacket_close)
        mOpenLayout = host.findViewById(R.id.fl_pangrowth_luckycat_open)
        mReflectView = host.findViewById(R.id.pangrowth_dialog_redpacket_reflect)
        mShowLayout = host.findViewById(R.id.pangrowth_dialog_redpacket_ll)
        mOpenTextView = host.findViewById(R.id.pangrowth_dialog_redpacket_open_text)
        mLoadingView = host.findViewById(R.id.pangrowth_dialog_redpacket_open_loading)
        mContinueView = host.findViewById(R.id.pangrowth_continue_tv)
        mRetainLoadingView = host.findViewById(R.id.pangrowth_dialog_retain_open_loading)
        mAbandonView = host.findViewById(R.id.pangrowth_abandon_tv)
        mRetainRootLayout = host.findViewById(R.id.retain_dialog)
        mRetainCloseView = host.findViewById(R.id.pangrowth_close_btn)
        mRetainTagView = host.findViewById(R.id.pangrowth_tv_retain_tag)
    }

    /**
     * The order matters: click handlers and sound go first, then reporting, text fitting, and the
     * animations that all start in the same frame, with their delays and durations tuned against
     * one another.
     */
    private fun showRed(model: RedPopupModel) {
        initClick()
        initSound()
        val popupKey = model.dialogKey
        // A blank dialog key skips the popup report entirely; when the flow came from H5 the
        // report carries the source flag "1".
        if (popupKey.isNotBlank()) {
            RedPopupApi.reportPopup(
                mutableMapOf<String, String>().apply {
                    if (RedManager.isFromH5) put("pangrowth_luckycat_source", "1")
                },
                popupKey
            )
        }

        val extra = JSONObject().apply {
            put("path", if (RedManager.isFromH5) "coin" else "app")
        }
        LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_show", extra)

        val title = model.displayTitle.ifEmpty { "恭喜！你收到一个现金红包" }
        // Looks for a text size that fits the title into 260dp without going below 14sp; a
        // positive result is applied in pixels, otherwise the default title is shown at the view's
        // current size.
        val titleSize = TextSizeUtils.findFittingTextSize(
            mTitleView.textSize.toInt(),
            title,
            UIUtils.dip2Px(host.getContext(), 260.0f).toInt(),
            UIUtils.sp2px(14.0f)
        )
        if (titleSize > 0) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
            mTitleView.text = title
        } else {
            mTitleView.text = "恭喜！你收到一个现金红包"
        }

        val tag = model.displayTag.ifEmpty { "提现秒到账" }
        // Same fitting as the title, but with a floor of 8sp; when no size fits, the default tag
        // text is used.
        val tagSize = TextSizeUtils.findFittingTextSize(
            mTagView.textSize.toInt(),
            tag,
            UIUtils.dip2Px(host.getContext(), 260.0f).toInt(),
            UIUtils.sp2px(8.0f)
        )
        if (tagSize > 0) {
            mTagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagSize.toFloat())
            mTagView.text = tag
        } else {
            mTagView.text = "提现秒到账"
        }

        mMoneyUnitView.text = model.displayUnit.ifEmpty { "元" }
        // The body pops in first; the tag animators below wait 480ms, so the tag grows only after
        // the body has mostly settled.
        createInitAnimator().forEach { it.start() }

        mAnimator = createBrilliantAnimator().apply { start() }

        val tagAnimators = createTagAnimator()
        tagAnimators.forEach { it.start() }

        createProgressAnimator().start()

        // Starts the sound 250ms after showing. The runnable and the prepared callback both run on
        // the main looper, so whichever comes second sees the other's flag: already prepared means
        // start now, otherwise isPlay asks the prepared callback to start.
        Handler(Looper.getMainLooper()).postDelayed(
            object : Runnable {
                override fun run() {
                    if (isPreparedSucc) {
                        Logger.d(RedManager.TAG, "already prepared, start")
                        runCatching { mSoundPlayer?.start() }
                    } else {
                        Logger.d(RedManager.TAG, "not prepared, wait")
                        isPlay = true
                    }
                }
            },
            250L
        )

        // Six digits to roll through, ending on the target number
        fun formatAndShuffleAnimateList(number: Int): List<Int> {
            var numberList = mutableListOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)
            var finalList = numberList.shuffled()
            finalList = finalList.filter { it != number }
            finalList = listOf(number) + finalList
            finalList = finalList.subList(0, 6).reversed()
            return finalList
        }

        // The amount is multiplied by 100 and passed to RedUtils, which splits it into the two
        // values that fill the yuan and fen rolling views.
        val moneyInt = RedUtils.getYuanPart(model.amount * 100)
        val moneyFen = RedUtils.getFenPart(model.amount * 100)
        var yuanDigits = formatAndShuffleAnimateList(moneyInt)
        var fenDigits = formatAndShuffleAnimateList(moneyFen)
        // Both rolling views share this easing curve; the fen view runs 200ms longer, so it
        // settles after the yuan view.
        var pathInterpolator = PathInterpolator(0.28f, 0.04f, 0.38f, 1.06f)
        mMoneyYuanText.setAnimationDuration(1000)
        mMoneyYuanText.setAnimationInterpolator(pathInterpolator)
        mMoneyYuanText.setCharStrategy(CharStrategyFactory.create(1.0))
        // The start text is the six-digit strip from formatAndShuffleAnimateList; the text
        // assignments that follow give the rolling view the value it animates towards, ending on
        // the real amount.
        mMoneyYuanText.setStartText(yuanDigits.joinToString(""))
        mMoneyYuanText.text = "${yuanDigits[0]}"
        mMoneyYuanText.text = "$moneyInt"

        mMoneyFenText.setAnimationDuration(1200)
        mMoneyFenText.setAnimationInterpolator(pathInterpolator)
        mMoneyFenText.setCharStrategy(CharStrategyFactory.create(1.0))
        mMoneyFenText.setStartText(fenDigits.joinToString(""))
        mMoneyFenText.text = "${fenDigits[0]}"
        mMoneyFenText.text = "$moneyFen"

        // Whether the dot shows is decided by RedUtils.isLessThanTenYuan on the same ×100 value
        // used for the digits.
        mMoneyTextDot.visibility =
            if (RedUtils.isLessThanTenYuan(model.amount * 100)) View.VISIBLE else View.GONE
    }

    private fun initClick() {
        // The close button either hands over to the retention layout, when the model asks for it,
        // or ends the flow at once as a user cancel.
        mCloseView.setOnClickListener {
            val extra = JSONObject().apply {
                put("path", if (RedManager.isFromH5) "coin" else "app")
            }
            LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_close_click", extra)
            if (data!!.showRetainDialog) {
                closeRetentionDialog()
            } else {
                host.finish()
                RedManager.onCloseClick(DialogType.RED_PACKET)
                RedManager.onDismiss(DialogType.RED_PACKET)
                RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)
            }
        }

        // Close type 0 skips the countdown; any other value starts it with the configured
        // duration, and the second argument is true only for type 1.
        if (SettingsManager.instance.dialogCloseType != 0) {
            mCloseView.startCountDown(
                SettingsManager.instance.dialogCloseCountDown,
                SettingsManager.instance.dialogCloseType == 1
            )
        }

        // Tapping the open area reports an "open" click and starts the opening flow, which removes
        // this listener again.
        mOpenLayout.setOnClickListener {
            RedManager.onClick(DialogType.RED_PACKET, "open")
            openPacket()
        }

        initRetainClick()
    }

    /**
     * If opening the asset fails, the error is logged and the player is still stored and prepared,
     * so a failing prepare just means the prepared callback never fires and no sound plays.
     */
    private fun initSound() {
        val player = MediaPlayer()
        try {
            val afd = host.getContext().assets.openFd("pangrowth_luckycat_redpacket_show.mp3")
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        } catch (e: Exception) {
            Logger.d(RedManager.TAG, "play red packet mp3 fail: " + e.message)
            e.printStackTrace()
        }
        player.setOnPreparedListener(PreparedListener())
        runCatching { player.prepareAsync() }
        mSoundPlayer = player
    }

    /**
     * Sets the body to zero scale before any frame is drawn, so it does not flash at full size
     * before the animation starts.
     */
    private fun createInitAnimator(): List<Animator> {
        mShowLayout.scaleX = 0f
        mShowLayout.scaleY = 0f

        // Keyframes over 400ms: from 0 up to 1.19 at 55%, back to 1.05 at 77.5%, and ending at
        // 1.09, which is the scale the body keeps afterwards.
        val kf0 = Keyframe.ofFloat(0f, 0f)
        val kf1 = Keyframe.ofFloat(0.55f, 1.19f)
        val kf2 = Keyframe.ofFloat(0.775f, 1.05f)
        val kf4 = Keyframe.ofFloat(1f, 1.09f)
        val pvhX: PropertyValuesHolder =
            PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf4)
        val pvhY: PropertyValuesHolder =
            PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf4)

        return mutableListOf(
            ObjectAnimator.ofPropertyValuesHolder(mShowLayout, pvhX).setDuration(400),
            ObjectAnimator.ofPropertyValuesHolder(mShowLayout, pvhY).setDuration(400)
        )
    }

    /**
     * Pulses the open button between 1.33 and 1 every 480ms, reversing without end; only cancel
     * stops it, which openPacket does through mAnimator.
     */
    private fun createBrilliantAnimator(): Animator {
        val scaleXLargeAnimator =
            ObjectAnimator.ofFloat(mOpenLayout, View.SCALE_X, 1.33f, 1f).setDuration(480)
        scaleXLargeAnimator.repeatCount = ObjectAnimator.INFINITE
        scaleXLargeAnimator.repeatMode = ObjectAnimator.REVERSE

        val scaleYLargeAnimator =
            ObjectAnimator.ofFloat(mOpenLayout, View.SCALE_Y, 1.33f, 1f).setDuration(480)
        scaleYLargeAnimator.repeatCount = ObjectAnimator.INFINITE
        scaleYLargeAnimator.repeatMode = ObjectAnimator.REVERSE

        return AnimatorSet().apply {
            playTogether(scaleXLargeAnimator, scaleYLargeAnimator)
        }
    }

    /**
     * The pivot sits 24dp in from the tag's left edge and on its top edge, so the tag grows out of
     * that point from 0 to 1.54 over 520ms after a 480ms delay.
     */
    private fun createTagAnimator(): List<Animator> {
        mTagView.scaleX = 0f
        mTagView.pivotX = UIUtils.dip2Px(host.getContext(), 24.0f)
        mTagView.scaleY = 0f
        mTagView.pivotY = 0f

        val animators = mutableListOf<Animator>()
        val scaleXLargeAnimator = ObjectAnimator.ofFloat(mTagView, View.SCALE_X, 1.54f).setDuration(520)
        scaleXLargeAnimator.startDelay = 480L
        animators.add(scaleXLargeAnimator)

        val scaleYLargeAnimator = ObjectAnimator.ofFloat(mTagView, View.SCALE_Y, 1.54f).setDuration(520)
        scaleYLargeAnimator.startDelay = 480L
        animators.add(scaleYLargeAnimator)
        return animators
    }

    /**
     * Moves the shine across the body once: progress goes from 0 to 1 over 1100ms, and each update
     * redraws the reflect view.
     */
    private fun createProgressAnimator(): Animator {
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1100L)
        animator.addUpdateListener {
            mReflectView.progres = it.animatedValue as Float
            mReflectView.invalidate()
        }
        return animator
    }

    /**
     * Clears the close and open listeners first so no second action can start during the 150ms
     * fade; when the fade ends the body is hidden and the retention layout takes its place.
     */
    private fun closeRetentionDialog() {
        mCloseView.setOnClickListener(null)
        mOpenLayout.setOnClickListener(null)
        mShowLayout.animate()
            .alpha(0.2f)
            .setDuration(150L)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    mShowLayout.visibility = View.GONE
                    showRetainDialog()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        val extra = JSONObject().apply {
            put("path", if (RedManager.isFromH5) "coin" else "app")
        }
        LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_retain_popup_show", extra)
    }

    /**
     * Guards against double opening: the pulse stops, both buttons switch to loading indicators,
     * and every click listener on the main and retention layouts is removed before any request
     * starts.
     */
    private fun openPacket() {
        mAnimator?.cancel()
        mOpenTextView.visibility = View.GONE
        mLoadingView.visibility = View.VISIBLE
        mContinueView.text = ""
        mRetainLoadingView.visibility = View.VISIBLE
        mOpenLayout.setOnClickListener(null)
        mCloseView.setOnClickListener(null)
        mContinueView.setOnClickListener(null)
        mAbandonView.setOnClickListener(null)
        RedManager.onOpenClick()
        val extra = JSONObject().apply {
            put("path", if (RedManager.isFromH5) "coin" else "app")
        }
        LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_click", extra)
        // Opening goes ahead straight away when the user is logged in or the model does not need a
        // login; otherwise a failed login closes the dialog with the not-logged-in status.
        if (LuckyCatConfigManager.getInstance().isLoggedIn || !data!!.needLogin) {
            openRedPacket()
        } else {
            LuckyCatConfigManager.getInstance().login(
                host.getContext(),
                "",
                "",
                object : ILoginCallback {
                    override fun loginSuccess() {
                        openRedPacket()
                    }

                    override fun loginFailed(errCode: Int, errMsg: String?) {
                        host.finish()
                        RedManager.onDismiss(DialogType.RED_PACKET)
                        RedManager.onEnd(EndStatus.STATUS_NOT_LOGIN)
                    }
                }
            )
        }
    }

    /**
     * Uses the model's retention text, or a default sentence built from amount when it is empty.
     */
    private fun initRetainClick() {
        mRetainTagView.text = data!!.run {
            retainDisplay.ifEmpty { "最高${amount}元，领取即到账" }
        }
        // Abandoning and closing the retention layout report the same user-cancel outcome and
        // differ only in the event they log.
        mAbandonView.setOnClickListener {
            val extra = JSONObject().apply {
                put("tab", "close")
                put("path", if (RedManager.isFromH5) "coin" else "app")
            }
            LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_retain_popup_click", extra)
            host.finish()
            RedManager.onCloseClick(DialogType.RED_PACKET)
            RedManager.onDismiss(DialogType.RED_PACKET)
            RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)
        }
        // Continue logs the retention click and then runs the same opening flow as the main open
        // button.
        mContinueView.setOnClickListener {
            val extra = JSONObject().apply {
                put("tab", "continue")
                put("path", if (RedManager.isFromH5) "coin" else "app")
            }
            LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_retain_popup_click", extra)
            RedManager.onClick(DialogType.RED_PACKET, "open")
            openPacket()
        }
        mRetainCloseView.setOnClickListener {
            val extra = JSONObject().apply {
                put("path", if (RedManager.isFromH5) "coin" else "app")
            }
            LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_retain_popup_close_click", extra)
            host.finish()
            RedManager.onCloseClick(DialogType.RED_PACKET)
            RedManager.onDismiss(DialogType.RED_PACKET)
            RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)
        }
    }

    /**
     * Starts at 0.2 alpha, the value the body faded down to, so the swap looks like one cross-fade
     * over two 150ms steps.
     */
    private fun showRetainDialog() {
        mRetainRootLayout.alpha = 0.2f
        mRetainRootLayout.visibility = View.VISIBLE
        mRetainRootLayout.animate()
            .alpha(1f)
            .setDuration(150L)
            .start()
    }

    /**
     * Open type 2 skips the reward request: it opens the action URL, falling back to the task tab
     * URL when empty, shows the toast if one is set, and ends with the open-action status.
     */
    private fun openRedPacket() {
        val model = data
        if (model != null && model.openType == 2) {
            val builder = SchemaModel.Builder()
            val url = model.actionUrl.ifEmpty { LuckyCatConfigManager.getInstance().taskTabFullUrl }
            val schema = builder.setUrl(url)
                .setHideBar(true)
                .setHideStatusBar(true)
                .setNeedEncode(false)
                .build()
            LuckyCatSdk.getInstance().openSchema(host.getContext(), schema)
            if (model.toastText.isNotEmpty()) {
                LuckyCatConfigManager.getInstance().showToast(host.getContext(), model.toastText)
            }
            host.finish()
            RedManager.onDismiss(DialogType.RED_PACKET)
            RedManager.onEnd(EndStatus.STATUS_OPEN_ACTION)
            return
        }

        val baseParams = mutableMapOf<String, String>()
        if (RedManager.isFromH5) {
            baseParams["pangrowth_luckycat_source"] = "1"
        }

        // On success the result is stored on the current red packet event before branching, and
        // the wallet update notice at the end runs whichever branch was taken.
        RedDoneApi.doneTask(baseParams, object : ResultCallback3<RedPacketModel> {
            override fun onSuccess(doneModel: RedPacketModel) {
                Logger.d(RedManager.TAG, "done result: $doneModel")
                RedManager.mRedPacketEvent?.doneInfo = doneModel
                RedPacketLogHelper.logRedDoneResult()

                val takeCashType = doneModel.takeCashType
                // A reward that cannot be withdrawn always goes to the result page; auto
                // withdrawal is tried only when the user is logged in and the setting allows it,
                // and otherwise the result page is shown as well.
                if (!doneModel.canWithdraw()) {
                    showResult(doneModel)
                } else if (LuckyCatConfigManager.getInstance().isLoggedIn &&
                    SettingsManager.instance.isRedpacketAutoWithdrawEnabled
                ) {
                    // takeCashType picks the path: currentState, state one and state three show
                    // the result page, while state two starts an automatic withdrawal.
                    when (takeCashType) {
                        RedPacketStates.currentState,
                        RedPacketStates.getStateOne(),
                        RedPacketStates.getStateThree() -> showResult(doneModel)

                        RedPacketStates.getStateTwo() -> {
                            RedManager.mRedPacketEvent?.autoWithdraw = true
                            RedPacketLogHelper.logAutoWithdrawStart()
                            Logger.d(RedManager.TAG, "auto")
                            WithdrawTracker.reportWithdrawStart(WithdrawManager.EnterFrom.RED_PACKET_AUTO)
                            val autoParams = mutableMapOf<String, String>()
                            if (RedManager.isFromH5) {
                                autoParams["pangrowth_luckycat_source"] = "1"
                            }
                            // Withdraws withdrawAmount0 under withdrawTaskKey0 with the
                            // auto-red-packet entry and the same H5 source flag as the reward
                            // request.
                            WithdrawManager.goWithdraw(
                                host.getContext(),
                                WithdrawManager.EnterFrom.RED_PACKET_AUTO,
                                doneModel.withdrawAmount0,
                                doneModel.withdrawTaskKey0,
                                false,
                                autoParams,
                                object : WithdrawManager.WithdrawCallback {
                                    override fun onResult(status: WithdrawManager.WithdrawResult) {
                                        Logger.d(RedManager.TAG, "auto end $status")
                                        RedPacketLogHelper.logAutoWithdrawEnd(status)
                                        WithdrawTracker.reportWithdrawResult(
                                            WithdrawManager.EnterFrom.RED_PACKET_AUTO,
                                            RedUtils.parseWithdrawType(doneModel.withdrawTaskKey0),
                                            status
                                        )
                                        // Only the two success statuses that show a payment dialog
                                        // count as success and open the withdraw result; any other
                                        // status falls back to the normal result page.
                                        if (status == WithdrawManager.WithdrawResult.WITHDRAW_SUCCESS_DIALOG_ALIPAY ||
                                            status == WithdrawManager.WithdrawResult.WITHDRAW_SUCCESS_DIALOG_WX
                                        ) {
                                            RedManager.mRedPacketEvent?.autoWithdrawSuccess = true
                                            showWithdrawResult(
                                                doneModel.withdrawAmount0,
                                                RedUtils.parseWithdrawType(doneModel.withdrawTaskKey0)
                                            )
                                        } else {
                                            showResult(doneModel)
                                        }
                                    }
                                }
                            )
                        }
                    }
                } else {
                    showResult(doneModel)
                }
                ServiceManager.getInstance()
                    .getService(IWalletService::class.java)
                    .notifyUpdateWallet()
            }

            // A failed reward request still logs the done result, then closes the dialog with the
            // reward-failure status.
            override fun onFail(errCode: Int, errMsg: String?) {
                RedPacketLogHelper.logRedDoneResult()
                host.finish()
                RedManager.onDismiss(DialogType.RED_PACKET)
                RedManager.onEnd(EndStatus.STATUS_REWARD_FAIL)
            }
        })
    }

    /**
     * Finishes this dialog first, then shows the result either as a dialog on the host activity,
     * when dialog mode is on and an activity exists, or as a new activity started from the
     * application context.
     */
    private fun showResult(model: RedPacketModel) {
        host.finish()
        RedManager.onDismiss(DialogType.RED_PACKET)
        val dialogMode = LuckyCatConfigManager.getInstance().isRedPackageDialogMode
        val activity = host.getActivity()
        if (dialogMode && activity != null) {
            Logger.v("NewUserRedPacketLogicDelegate", "NewUserRedPacketLogicDelegate, show dialog.")
            RedPacketDoneDialog(activity, model).show()
        } else {
            Logger.v("NewUserRedPacketLogicDelegate", "NewUserRedPacketLogicDelegate, start activity.")
            RedPacketDoneDialogActivity.start(LuckyCatConfigManager.getInstance().appContext, model)
        }
        Logger.d(RedManager.TAG, "done dialog show")
        val extra = JSONObject().apply {
            put("path", if (RedManager.isFromH5) "coin" else "app")
            // is_success is 1 only when rewardNo is 0, and 0 for any other value.
            put("is_success", if (model.rewardNo == 0) 1 else 0)
        }
        LuckyCatConfigManager.getInstance().logAppEvent("new_user_task_success_show", extra)
    }

    /**
     * Follows the same dialog-or-activity choice as showResult, but shows the withdrawn amount and
     * channel instead of the reward.
     */
    private fun showWithdrawResult(amount: Int, type: WithdrawApi.WithdrawChannel) {
        host.finish()
        RedManager.onDismiss(DialogType.RED_PACKET)
        val dialogMode = LuckyCatConfigManager.getInstance().isRedPackageDialogMode
        val activity = host.getActivity()
        if (dialogMode && activity != null) {
            Logger.v("NewUserRedPacketLogicDelegate", "NewUserRedPacketLogicDelegate, show RedPacketResultDialog.")
            WithdrawDialog(activity, amount, type).show()
        } else {
            Logger.v("NewUserRedPacketLogicDelegate", "NewUserRedPacketLogicDelegate, start WithDrawResultDialogActivity.")
            WithDrawResultDialogActivity.start(LuckyCatConfigManager.getInstance().appContext, amount, type)
        }
        Logger.d(RedManager.TAG, "withdraw dialog show")
    }

    /**
     * Reports the flow as dismissed and ended by the user.
     */
    override fun finish() {
        RedManager.onDismiss(DialogType.RED_PACKET)
        RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)
    }

    /**
     * Moves the prepared callback onto the main looper so the flag updates are ordered with the
     * delayed start runnable posted in showRed.
     */
    internal inner class PreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {
            Handler(Looper.getMainLooper()).post(PlayOnPreparedRunnable(mp))
        }

        internal inner class PlayOnPreparedRunnable(
            private val mPlayer: MediaPlayer?
        ) : Runnable {
            /**
             * Marks the player ready; if the delayed start already asked for playback, it plays
             * now and clears the request so it is not replayed.
             */
            override fun run() {
                Logger.d(RedManager.TAG, "music prepared")
                isPreparedSucc = true
                if (isPlay) {
                    isPlay = false
                    Logger.d(RedManager.TAG, "play when prepared, start")
                    runCatching { mPlayer?.start() }
                }
            }
        }
    }

    companion object {
        const val TAG = "NewUserRedPacketLogicDelegate"
    }
}
