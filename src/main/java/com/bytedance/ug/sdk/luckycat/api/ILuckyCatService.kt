/*
 * Declares the calls a host makes into the SDK after fetching the service from ServiceManager, as
 * the example's HostApp.luckyCat does. Calls that reach the server, the page or the ad flow return
 * nothing and report later through a callback object passed in. The version, duration, red dot and
 * pendant-state getters return their answer directly. The example host calls init from
 * Application.onCreate, then startRedDot, and only later, from its activity, getTaskTabFragment.
 * Task reward and reward query listeners come in register and unregister pairs taking the same
 * object, so a host keeps its reference to remove one.
 */
package com.bytedance.ug.sdk.luckycat.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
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
import com.bytedance.ug.sdk.luckycat.api.custom_task.IMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.PendantConfig
import com.bytedance.ug.sdk.luckycat.api.pendant.IFloatPendantView
import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback
import com.bytedance.ug.sdk.luckycat.api.view.ITaskEntrance
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONObject

/**
 * The SDK as the host app sees it (LuckyCatServiceImpl): init, tasks and rewards, pendants, red
 * packet and push, wallet queries, custom tasks, WeChat token.
 */
interface ILuckyCatService {
    /**
     * Takes the Application and a LuckyCatConfig made by LuckyCatConfig.Builder.build; the example
     * passes its whole HostConfig here before calling anything else on the service.
     */
    fun init(application: Application, luckyCatConfig: LuckyCatConfig)

    fun getVersionCode(): Int

    fun getVersionName(): String

    fun getVersionNameShort(): String

    fun getTaskEntrance(activity: Activity, taskKey: String): ITaskEntrance

    fun onAccountRefresh(isLogin: Boolean)

    fun setIsNewUser(isNewUser: Boolean)

    fun startPendantView(tag: String)

    fun stopPendantView(tag: String)

    fun getArticleNotifyDuration(): Int

    fun getVideoNotifyDuration(): Int

    fun isPendantTaskDone(): Boolean

    /**
     * Nullable, so a caller needs a path for having no red dot data.
     */
    fun getRedDotData(): JSONObject?

    fun startRedDot()

    /**
     * Two overloads share this name: this one answers at once for a page name and may give null,
     * while the one taking a PendantConfig delivers a view of the caller's chosen IPendantView
     * subtype through its callback.
     */
    fun createPendantView(context: Context, page: String): IFloatPendantView?

    fun tryShowRedPacket(context: Context, callback: IRedCallback?)

    fun tryShowPush(activity: Activity, callback: AbsPushCallback?)

    fun registerTaskRewardListener(listener: ITaskRewardListener)

    fun unregisterTaskRewardListener(listener: ITaskRewardListener)

    fun registerRewardQueryListener(callback: IRewardChangeListener)

    fun unregisterRewardQueryListener(callback: IRewardChangeListener)

    fun queryCurrentReward(callback: IGetRewardOneTimeCallback)

    fun queryNoticeInfo(callback: IGetNoticeInfoCallback)

    fun registerCpmListener(callback: ICpmCallback)

    /**
     * Takes no listener, so it cannot pick one among several; unregisterCommonListener has the
     * same shape.
     */
    fun unregisterCpmListener()

    /**
     * The ByExtra variants put the TaskExtra before the callback, while updateOneTimeTaskDone and
     * updateMultiTimeTask below take the callback before it, so moving from one family to the
     * other means reordering arguments.
     */
    fun updateOneTimeTaskDoneByExtra(taskKey: String, showToast: Boolean, taskExtra: TaskExtra, callback: IUpdateOneTimeTaskCallback)

    fun updateTaskProgressByExtra(taskKey: String, showToast: Boolean, progressValue: Int, taskExtra: TaskExtra, callback: IUpdateMultiTimeTaskCallback)

    fun requestCommon(type: String, data: JSONObject, callback: IRequestCommonCallback)

    fun registerCommonListener(callback: ICommonListenerCallback)

    fun unregisterCommonListener()

    /**
     * All three tokens are nullable in the signature, so a host can pass only those it has.
     */
    fun transmitWxTokenToSDK(accessToken: String?, refreshToken: String?, openId: String?)

    fun preloadWebview()

    fun clearWXTokenCache()

    fun updateOneTimeTaskDone(taskKey: String, showToast: Boolean, callback: IUpdateOneTimeTaskCallback, step: Int, taskExtra: TaskExtra)

    fun updateMultiTimeTask(taskKey: String, showToast: Boolean, progressValue: Int, callback: IUpdateMultiTimeTaskCallback, taskExtra: TaskExtra)

    fun checkTaskReward(taskKey: String, callback: ICheckRewardCallback)

    fun goReward(context: Context, model: SchemaModel, callback: IGoRewardCallback)

    /**
     * Overloaded for a raw schema string and for a SchemaModel; both report with a Boolean instead
     * of a callback.
     */
    fun openSchema(context: Context, schema: String): Boolean

    fun openSchema(context: Context, model: SchemaModel): Boolean

    fun getOneTimeTaskStatus(taskKey: String, callback: IOneTimeTaskCallback)

    fun getMultiTimeTaskProgress(taskKey: String, callback: IMultiTimeTaskCallback)

    fun updateTaskProgress(taskKey: String, showToast: Boolean, progressValue: Int, callback: IUpdateMultiTimeTaskCallback)

    /**
     * The example host reads .fragment from the result and adds it to android.R.id.content with
     * commitNow, only when the activity has no saved state.
     */
    fun getTaskTabFragment(): ITaskTabFragment

    fun handleWXIntent(context: Context, intent: Intent, handler: IWXAPIEventHandler)

    fun onSettingData(data: JSONObject)

    fun <T : IPendantView> createPendantView(config: PendantConfig, callback: IPendantViewCreatedCallback<T>)
}
