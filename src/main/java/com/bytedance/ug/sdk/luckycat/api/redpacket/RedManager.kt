/*
 * Runs at most one red packet popup flow at a time and relays its dialog events to the caller's
 * callback. SDK init and developer calls fetch the popup list, while JS calls fetch detail; all
 * three paths end in showDialog, which either shows a dialog or ends the flow. A boolean guard
 * blocks new flows until onEnd reports the status and clears the guard, the H5 flag and the
 * callback.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDialogActivity
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.BigRedPacketDialog
import com.tt.ug.luckycat.game.EnterFrom
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.ProcessUtils
import com.tt.ug.luckycat.game.RedDetailApi
import com.tt.ug.luckycat.game.RedPacketLogHelper
import com.tt.ug.luckycat.game.RedPacketReport
import com.tt.ug.luckycat.game.RedPopupApi
import com.tt.ug.luckycat.game.RedPopupCallback
import com.tt.ug.luckycat.game.RedPopupListener
import com.tt.ug.luckycat.game.RedPopupModel
import java.util.LinkedHashMap

object RedManager : IRedCallback {
    val TAG = "RedManager"
    private const val SP_NAME = "pangrowth_reward"
    private const val SP_KEY_SHOULD_SHOW = "should_try_show_red"
    private var mShouldTryShowRed = true
    /**
     * Set by checkDuplicated when a flow starts and cleared only by onEnd, so it stays true for as
     * long as a flow runs, including while its dialog is on screen.
     */
    private var mHadShownRed = false

    /**
     * 本次弹窗是否由 H5 (JS) 发起
     */
    var isFromH5 = false
    /**
     * Callback of the running flow; events that arrive after onEnd find it null and are not
     * forwarded.
     */
    private var mRedCallback: IRedCallback? = null
    private var mAutoShow = false

    /**
     * 是否无论未登录也要显示红包
     */
    private var mShowThoughNoLogin = false
    private val mHandler = Handler(Looper.getMainLooper())
    var mRedPacketEvent: RedPacketReport? = null


    /**
     * A missing config falls back to false for auto show, and a missing preference falls back to
     * true. When auto show is on, a flow starts 200 ms later on the main looper, with the config's
     * red packet object as callback and fromInit set, so it is reported as SDK_INIT.
     */
    fun init() {
        mAutoShow = LuckyCatConfigManager.getInstance().redPacketConfig?.autoShowRedPacket() ?: false
        mShouldTryShowRed = LuckyCatConfigManager.getInstance().appContext
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            ?.getBoolean(SP_KEY_SHOULD_SHOW, true)
            ?: true

        Logger.d(TAG, "init autoShow = $mAutoShow, shouldShow = $mShouldTryShowRed")
        if (mAutoShow) {
            mHandler.postDelayed({
                tryShowRedPacket(LuckyCatConfigManager.getInstance().appContext,
                    LuckyCatConfigManager.getInstance().redPacketConfig, true)
            }, 200)
        }
    }

    /**
     * 开发者尝试显示红包
     *
     * @param context
     * @param callback 回调
     * @param fromInit 是否是由SDK初始化调用
     */
    fun tryShowRedPacket(context: Context?,
                         callback: IRedCallback?,
                         fromInit: Boolean = false) {
        Logger.d(TAG, "tryShowRedPacket")

        // Outside the main process the flow stops before the guard is touched, so a later call in
        // the main process can still start.
        if (!ProcessUtils.isMainProcess(LuckyCatConfigManager.getInstance().appContext)) {
            Logger.d(TAG, "not main process")
            callback?.onEnd(EndStatus.STATUS_PROCESS)
            return
        }


        // The report and the start log are made before the duplicate check, so a rejected call is
        // still logged as a start.
        val red = RedPacketReport(if (fromInit) EnterFrom.SDK_INIT else EnterFrom.DEV_API)
        RedPacketLogHelper.logStart((if (fromInit) EnterFrom.SDK_INIT else EnterFrom.DEV_API).name)

        // Example: while a first flow runs, a second call finds the guard already true, so the
        // second caller gets STATUS_SHOWING while the first flow's callback and report stay in
        // place.
        if (checkDuplicated()) { callback?.onEnd(EndStatus.STATUS_SHOWING); return }

        mRedCallback = callback
        isFromH5 = false
        mRedPacketEvent = red
        tryShowRed(context)
    }


    /**
     * The JS path skips the main process check and the popup list request, fetching detail and
     * forcing pop to true with the given key.
     */
    fun tryShowRedpacketByJs(context: Context?, readKey: String, callback: IRedCallback?) {
        Logger.d(TAG, "tryShowRedpacketByJs")

        val red = RedPacketReport(EnterFrom.JSB_FORCE)
        RedPacketLogHelper.logStart(EnterFrom.JSB_FORCE.name)

        if (checkDuplicated()) { callback?.onEnd(EndStatus.STATUS_SHOWING); return }

        mRedCallback = callback
        isFromH5 = true
        mRedPacketEvent = red
        showDialog(context, readKey)
    }

    /**
     * 检查是否重复请求
     *
     */
    private fun checkDuplicated(): Boolean {

        // Claims the guard on the first call and rejects every later call until onEnd clears it.
        Logger.d(TAG, "tryShowRed")
        if (mHadShownRed) {
            Logger.d(TAG, "had shown, skip")
            // The caller reports STATUS_SHOWING to its own callback; the running flow's callback
            // is left untouched.
            return true
        }
        mHadShownRed = true
        return false
    }

    private fun tryShowRed(context: Context?) {
        doRequest(context)
    }

    private fun doRequest(context: Context?) {
        Logger.d(TAG, "requestPopup")
        val params = LinkedHashMap<String, String>()
        if (isFromH5) {
            params["pangrowth_luckycat_source"] = "1"
        }
        RedPopupApi.loadPopupList(params, object : RedPopupListener {
            override fun onResult(model: RedPopupModel) {
                Logger.d(TAG, "requestPopup result, $model")
                // The popup result is attached to the current report before the show decision, so
                // it is recorded even when the flow then ends unshown.
                mRedPacketEvent?.popupInfo = model
                RedPacketLogHelper.logPopupResult()
                showDialog(context, model)
            }
        })
    }

    private fun showDialog(context: Context?, readKey: String) {
        Logger.d(TAG, "request detail first")

        RedDetailApi.requestDetail(object : RedPopupCallback {
            override fun onSuccess(model: RedPopupModel) {
                Logger.d(TAG, "request detail success $model")

                // Because pop is forced to true, only a nonzero errNo can stop this model in
                // showDialog.
                showDialog(context, model.copy(pop = true, dialogKey = readKey))
            }

            override fun onFail(code: Int, msg: String) {
                Logger.d(TAG, "request detail fail $code, $msg")
                // A failed detail request ends the flow as not shown, which releases the guard for
                // the next call.
                onEnd(EndStatus.STATUS_NOT_SHOW)
            }
        })
    }

    private fun showDialog(context: Context?, model: RedPopupModel) {
        // A nonzero errNo or pop false both end the flow, which clears the duplicate guard.
        if (model.errNo != 0) {
            onEnd(EndStatus.STATUS_NOT_SHOW)
            return
        }
        if (!model.pop) {
            Logger.d(TAG, "server shown before")
            onEnd(EndStatus.STATUS_NOT_SHOW)
            return
        }
        // Neither branch below calls onEnd, so the guard stays set until onEnd is called.
        Logger.d(TAG, "show dialog")
        // The in-window dialog is used only in dialog mode with a live Activity. Otherwise,
        // including when the context is null or not an Activity, an activity is started from the
        // app context.
        if (LuckyCatConfigManager.getInstance().isRedPackageDialogMode
            && context is Activity && !context.isDestroyed && !context.isFinishing) {
            BigRedPacketDialog(context, model).show()
            Logger.d(TAG, "show RedPacketDialog.")
        } else{
            RedPacketDialogActivity.start(LuckyCatConfigManager.getInstance().appContext, model)
            Logger.d(TAG, "show RedPacketDialogActivity.")
        }
    }

    /**
     * Logs a show for the three known dialog types only; every type, known or not, is still
     * forwarded to the running flow's callback.
     */
    override fun onShow(type: DialogType) {
        when (type) {
            DialogType.RED_PACKET -> RedPacketLogHelper.logRedPacketShow()
            DialogType.RED_DONE -> RedPacketLogHelper.logRedDoneDialogShow()
            DialogType.WITHDRAW -> RedPacketLogHelper.logWithdrawDialogShow()
            else -> {
            }
        }
        mRedCallback?.onShow(type)
    }

    override fun onDismiss(type: DialogType) {
        mRedCallback?.onDismiss(type)

    }

    override fun onCloseClick(type: DialogType) {
        when (type) {
            DialogType.RED_PACKET -> RedPacketLogHelper.logRedPacketClose()
            DialogType.RED_DONE -> RedPacketLogHelper.logRedDoneDialogClose()
            DialogType.WITHDRAW -> RedPacketLogHelper.logWithdrawDialogClose()
            else -> {
            }
        }
        mRedCallback?.onCloseClick(type)
    }

    override fun onOpenClick() {
        RedPacketLogHelper.logRedPacketOpen()
        mRedCallback?.onOpenClick()
    }

    /**
     * Only RED_DONE clicks are logged, along with their action string.
     */
    override fun onClick(type: DialogType, action: String) {
        when (type) {
            DialogType.RED_DONE -> RedPacketLogHelper.logRedDoneDialogClick(action)
            else -> {
            }
        }
        mRedCallback?.onClick(type, action)
    }

    /**
     * The caller is notified before the state is reset, so a flow started from inside the caller's
     * onEnd is still rejected with STATUS_SHOWING.
     */
    override fun onEnd(status: EndStatus) {
        mRedCallback?.onEnd(status)
        RedPacketLogHelper.logEnd(status)

        mHadShownRed = false
        isFromH5 = false
        mRedCallback = null
    }
}
