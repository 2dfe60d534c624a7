/*
 * Implements ILuckyCatService as a thin front: almost every method forwards its arguments to a
 * singleton or static helper (LuckyCatSdk, FloatPendantApi, CustomTaskManager, CommonManager,
 * WXAuth, TokenStore, or the IWalletService looked up through ServiceManager) and returns that
 * helper's result unchanged. Only onSettingData and the generic createPendantView hold logic of
 * their own. onSettingData fans one settings JSON out to several stores. createPendantView reads
 * the requested pendant kind from the callback's generic type argument and routes to the matching
 * builder. The timer kind goes through TimerPendantViewListener, which reports back on the same
 * callback.
 */
package com.bytedance.ug.sdk.luckycat.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

import com.bytedance.ug.sdk.luckycat.api.ILuckyCatService
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ICommonListenerCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ICpmCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGetNoticeInfoCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestCommonCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardChangeListener
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskRewardListener
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.manager.CommonManager
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.new_pendant.AppPendantConfig
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IAppPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IMealPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ISigninPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ITimerPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ITreasureBoxPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IWalletPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.PendantConfig
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView
import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.api.view.ITaskEntrance
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment
import com.bytedance.ug.sdk.luckycat.impl.view.TaskEntranceFactory
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tt.ug.luckycat.game.AccountBindingManager
import com.tt.ug.luckycat.game.AdPreloadManager
import com.tt.ug.luckycat.game.FloatPendantApi
import com.tt.ug.luckycat.game.LocalPush
import com.tt.ug.luckycat.game.LuckyCatAccountManager
import com.tt.ug.luckycat.game.LuckyCatSdk
import com.tt.ug.luckycat.game.PendantViewFactory
import com.tt.ug.luckycat.game.PreRenderManager
import com.tt.ug.luckycat.game.NetworkTimeSync
import com.tt.ug.luckycat.game.RitMapStore
import com.tt.ug.luckycat.game.ScreenAdQuota
import com.tt.ug.luckycat.game.SettingsManager
import com.tt.ug.luckycat.game.ShortPlayRedPacketPresenter
import com.tt.ug.luckycat.game.TokenStore

import java.lang.reflect.ParameterizedType

import org.json.JSONObject

/**
 * 对外暴露接口的总类
 */
@Keep
class LuckyCatServiceImpl : ILuckyCatService {
    override fun init(application: Application, luckyCatConfig: LuckyCatConfig) {
        LuckyCatSdk.getInstance().init(application, luckyCatConfig)
    }

    override fun getVersionCode(): Int {
        return LuckyCatSdk.VERSION_CODE
    }

    override fun getVersionName(): String {
        return LuckyCatSdk.VERSION
    }

    override fun getVersionNameShort(): String {
        return LuckyCatSdk.SHORT_VERSION
    }

    override fun getTaskEntrance(activity: Activity, taskKey: String): ITaskEntrance {
        return TaskEntranceFactory.create(activity, taskKey)
    }

    /**
     * Login state goes to two receivers, the LuckyCatSdk singleton first and then
     * AccountBindingManager, so both see every refresh.
     */
    override fun onAccountRefresh(isLogin: Boolean) {
        LuckyCatSdk.getInstance().onAccountRefresh(isLogin)
        AccountBindingManager.onAccountRefresh(isLogin)
    }

    override fun setIsNewUser(isNewUser: Boolean) {
        LuckyCatAccountManager.getInstance().newUser = isNewUser
    }

    override fun startPendantView(tag: String) {
        FloatPendantApi.startTask(tag)
    }

    override fun stopPendantView(tag: String) {
        FloatPendantApi.stopTask(tag)
    }

    /**
     * The article duration is the float pendant's remaining time, and the video duration below is
     * its viewing duration, both read straight from FloatPendantApi.
     */
    override fun getArticleNotifyDuration(): Int {
        return FloatPendantApi.getRemainingTime()
    }

    override fun getVideoNotifyDuration(): Int {
        return FloatPendantApi.getViewingDuration()
    }

    override fun isPendantTaskDone(): Boolean {
        return FloatPendantApi.isCompleted()
    }

    /**
     * Red-dot data is NetworkTimeSync's server payload, which startRedDot sets going through init;
     * the return type is nullable, so callers must handle null.
     */
    override fun getRedDotData(): JSONObject? {
        return NetworkTimeSync.getInstance().getServerPayload()
    }

    override fun startRedDot() {
        NetworkTimeSync.getInstance().init()
    }

    override fun createPendantView(context: Context, page: String): IFloatPendantView? {
        return FloatPendantApi.createFloatView(context, page)
    }

    override fun tryShowRedPacket(context: Context, callback: IRedCallback?) {
        RedManager.tryShowRedPacket(context, callback)
    }

    override fun tryShowPush(activity: Activity, callback: AbsPushCallback?) {
        LocalPush.startFromActivity(activity, callback)
    }

    override fun registerTaskRewardListener(listener: ITaskRewardListener) {
        LuckyCatSdk.getInstance().addTaskRewardListener(listener)
    }

    override fun unregisterTaskRewardListener(listener: ITaskRewardListener) {
        LuckyCatSdk.getInstance().removeTaskRewardListener(listener)
    }

    /**
     * Wallet listeners and reward queries look up IWalletService from ServiceManager on every call
     * rather than caching it.
     */
    override fun registerRewardQueryListener(callback: IRewardChangeListener) {
        ServiceManager.getInstance().getService(IWalletService::class.java)
                .registerWalletChangeListener(callback)
    }

    override fun unregisterRewardQueryListener(callback: IRewardChangeListener) {
        ServiceManager.getInstance().getService(IWalletService::class.java)
                .unregisterWalletChangeListener(callback)
    }

    override fun queryCurrentReward(callback: IGetRewardOneTimeCallback) {
        ServiceManager.getInstance().getService(IWalletService::class.java)
                .queryWallet(callback)
    }

    override fun queryNoticeInfo(callback: IGetNoticeInfoCallback) {
        LuckyCatSdk.getInstance().queryNoticeInfo(callback)
    }

    override fun registerCpmListener(callback: ICpmCallback) {
        LuckyCatSdk.getInstance().registerCpmListener(callback)
    }

    override fun unregisterCpmListener() {
        LuckyCatSdk.getInstance().unregisterCpmListener()
    }

    /**
     * This equals updateOneTimeTaskDone below with step fixed at 1.
     */
    override fun updateOneTimeTaskDoneByExtra(taskKey: String, showToast: Boolean, taskExtra: TaskExtra, callback: IUpdateOneTimeTaskCallback) {
        CustomTaskManager.updateOneTimeTaskDone(taskKey, showToast, callback, 1, taskExtra)
    }

    /**
     * This forwards exactly like updateMultiTimeTask below; the two entry points differ only in
     * parameter order.
     */
    override fun updateTaskProgressByExtra(taskKey: String, showToast: Boolean, progressValue: Int, taskExtra: TaskExtra, callback: IUpdateMultiTimeTaskCallback) {
        CustomTaskManager.updateMultiTimeTask(taskKey, showToast, progressValue, callback, taskExtra)
    }

    override fun requestCommon(type: String, data: JSONObject, callback: IRequestCommonCallback) {
        CommonManager.requestCommon(type, data, callback)
    }

    override fun registerCommonListener(callback: ICommonListenerCallback) {
        CommonManager.registerCommonListener(callback)
    }

    override fun unregisterCommonListener() {
        CommonManager.unregisterCommonListener()
    }

    /**
     * Token values may be null and are passed through unchanged; the context comes from
     * LuckyCatConfigManager rather than from a caller.
     */
    override fun transmitWxTokenToSDK(accessToken: String?, refreshToken: String?, openId: String?) {
        WXAuth.getInstance(LuckyCatConfigManager.getInstance().context).transmitTokenToSDK(accessToken, refreshToken, openId)
    }

    override fun preloadWebview() {
        PreRenderManager.preRender()
    }

    /**
     * TokenStore is built from the context held by LuckyCatConfigManager, the same context source
     * that transmitWxTokenToSDK uses.
     */
    override fun clearWXTokenCache() {
        Logger.d(TAG, "LuckyCatServiceImpl clearWXTokenCache")
        TokenStore.getInstance(LuckyCatConfigManager.getInstance().context).clearToken()
    }

    override fun updateOneTimeTaskDone(taskKey: String, showToast: Boolean, callback: IUpdateOneTimeTaskCallback, step: Int, taskExtra: TaskExtra) {
        CustomTaskManager.updateOneTimeTaskDone(taskKey, showToast, callback, step, taskExtra)
    }

    override fun updateMultiTimeTask(taskKey: String, showToast: Boolean, progressValue: Int, callback: IUpdateMultiTimeTaskCallback, taskExtra: TaskExtra) {
        CustomTaskManager.updateMultiTimeTask(taskKey, showToast, progressValue, callback, taskExtra)
    }

    override fun checkTaskReward(taskKey: String, callback: ICheckRewardCallback) {
        LuckyCatSdk.getInstance().checkTaskReward(taskKey, callback)
    }

    override fun goReward(context: Context, model: SchemaModel, callback: IGoRewardCallback) {
        LuckyCatSdk.getInstance().goReward(context, model, callback)
    }

    /**
     * The String overload goes through LuckyCatSdk.openUrl and the SchemaModel overload through
     * openSchema; both return the SDK's Boolean result as is.
     */
    override fun openSchema(context: Context, schema: String): Boolean {
        return LuckyCatSdk.getInstance().openUrl(context, schema)
    }

    override fun openSchema(context: Context, model: SchemaModel): Boolean {
        return LuckyCatSdk.getInstance().openSchema(context, model)
    }

    override fun getOneTimeTaskStatus(taskKey: String, callback: IOneTimeTaskCallback) {
        CustomTaskManager.getOneTimeTaskStatus(taskKey, callback)
    }

    override fun getMultiTimeTaskProgress(taskKey: String, callback: IMultiTimeTaskCallback) {
        CustomTaskManager.getMultiTimeTaskProgress(taskKey, callback)
    }

    /**
     * This is the same update as updateMultiTimeTask, without a TaskExtra.
     */
    override fun updateTaskProgress(taskKey: String, showToast: Boolean, progressValue: Int, callback: IUpdateMultiTimeTaskCallback) {
        CustomTaskManager.updateMultiTimeTask(taskKey, showToast, progressValue, callback)
    }

    override fun getTaskTabFragment(): ITaskTabFragment {
        return LuckyCatSdk.getInstance().createTaskTabFragment()
    }

    override fun handleWXIntent(context: Context, intent: Intent, handler: IWXAPIEventHandler) {
        // If getWxApi() yields null, the safe call skips handleIntent and the handler is never
        // invoked.
        WXAuth.getInstance(context).getWxApi()?.handleIntent(intent, handler)
    }

    override fun onSettingData(data: JSONObject) {
        // optBoolean treats a missing or non-boolean is_block as false, so such settings save the
        // rit map.
        val isBlock = data.optBoolean("is_block")
        // SettingsManager receives the whole settings object whatever is_block says.
        SettingsManager.applySettings(data)
        // With is_block true the stored rit map is cleared; with it false or absent the rit map is
        // saved from this same JSON.
        if (!isBlock) {
            RitMapStore.saveRitMap(data)
        } else {
            RitMapStore.clearRitMap()
        }
        // Quota and preload steps run after the rit map step, each with the whole JSON; 500 is
        // passed to AdPreloadManager as given.
        ScreenAdQuota.updateFromJson(data)
        AdPreloadManager.schedulePreload(data, 500)
    }

    /**
     * Picks the pendant builder from the callback's type argument T. This method reports two
     * failures itself: -1 with a null message when T cannot be read, and -3 when an app pendant is
     * requested with a config that is not an AppPendantConfig.
     */
    override fun <T : IPendantView> createPendantView(config: PendantConfig, callback: IPendantViewCreatedCallback<T>) {
        val context = config.context
        // The pendant kind is taken from the callback's generic type argument
        val type = try {
            val genericInterfaces = callback.javaClass.genericInterfaces
            // Only the first implemented interface is read. For example, an object declared as
            // IPendantViewCreatedCallback<ISigninPendantView> yields
            // ISigninPendantView::class.java. A class with no interfaces throws on this index, and
            // the catch turns that into a null type.
            val superType = genericInterfaces[0]
            // as? gives null for a raw, non-parameterized interface, so the type becomes null
            // instead of throwing.
            val parameterizedType = superType as? ParameterizedType
            parameterizedType?.actualTypeArguments?.get(0)
        } catch (e: Throwable) {
            Logger.e(TAG, "LuckyCatServiceImpl: createPendantView parse parameterized type failed, errMsg = ${e.message}")
            null
        }

        Logger.d(TAG, "LuckyCatServiceImpl: createPendantView parse type, $type")

        if (null == type) {
            callback.onFailed(-1, null)
            return
        }

        // Matching uses Class equality, so T must be exactly one of the six interfaces listed. For
        // a subtype or any other type no branch matches, and this method then makes no call on the
        // callback.
        when (type) {
            ITimerPendantView::class.java -> {
                // Timer task info is fetched first by ShortPlayRedPacketPresenter.
                // TimerPendantViewListener then builds the view or reports failure on this same
                // callback. The cast widens it to IPendantView so the listener can hand over its
                // view.
                ShortPlayRedPacketPresenter.getShortPlayTimerTaskInfo(TimerPendantViewListener(callback as IPendantViewCreatedCallback<IPendantView>, type))
            }
            ISigninPendantView::class.java -> {
                // These generic casts are unchecked at runtime because of erasure; they hold only
                // because the branch already matched T.
                PendantViewFactory.showSigninPendant(context, callback as IPendantViewCreatedCallback<ISigninPendantView>)
            }
            IWalletPendantView::class.java -> {
                val walletService = ServiceManager.getInstance().getService(IWalletService::class.java)
                // When ServiceManager has no IWalletService, the safe call skips creation and this
                // callback gets no result from this method.
                walletService?.createWalletPendant(callback as IPendantViewCreatedCallback<IWalletPendantView>)
            }
            IMealPendantView::class.java -> {
                PendantViewFactory.showMealPendant(context, callback as IPendantViewCreatedCallback<IMealPendantView>)
            }
            ITreasureBoxPendantView::class.java -> {
                PendantViewFactory.showTreasureBox(context, callback as IPendantViewCreatedCallback<ITreasureBoxPendantView>)
            }
            IAppPendantView::class.java -> {
                // Only the app pendant needs a task key, and only AppPendantConfig carries one.
                if (config is AppPendantConfig) {
                    PendantViewFactory.showAppPendant(context, config.taskKey, callback as IPendantViewCreatedCallback<IAppPendantView>)
                } else {
                    callback.onFailed(-3, "必须传入AppPendantConfig")
                }
            }
        }
    }

    companion object {
        private const val TAG = "LuckyCatServiceImpl"
    }
}
