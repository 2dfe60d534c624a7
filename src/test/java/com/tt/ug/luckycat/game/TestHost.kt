/*
 * Implements the SDK's host-side interfaces in one object and installs it through
 * LuckyCatConfigManager, so tests can script network answers and read back what the SDK did.
 * executeGet and executePost both go through answer, which records the request and replies with
 * the first key that matches the end of the URL path. Events, granted permissions, rewarded-video
 * result codes and screen-ad interception are plain fields that tests set or read. install calls
 * the SDK's init each time, so each test builds and installs its own host before using the SDK.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatCommonAdConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedPacketConfig
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host side that the tests hand to the SDK: app info with the given extra config, a network that
 * answers by the end of the URL path ([answer] for a path with none) and keeps the requests, the
 * app-log events sent, a logged-in user, granted permissions, the screen-ad hook, and a rewarded
 * video that reports the result codes it is given, and whether it uses the old bytedance:// bridge.
 */
class TestHost(answers: Map<String, String> = emptyMap(), private val extra: JSONObject = JSONObject(),
               private val autoShowRedPacket: Boolean = false, private val useOldJsBridge: Boolean = false) :
    ILuckyCatNetworkConfig, ILuckyCatAppConfig, ILuckyCatEventConfig, ILuckyCatAccountConfig, ILuckyCatPermissionConfig,
    ILuckyCatADConfig, ILuckyCatCommonAdConfig {

    /**
     * path drops the scheme, the host and the query, so matching ignores a query that
     * addCommonParams appends.
     */
    class Request(val method: String, val url: String, val body: JSONObject?) {
        val path: String get() = Uri.parse(url).path ?: ""
        override fun toString() = "$method $url"
    }

    /**
     * The map is copied into a mutable HashMap, so tests can add answers after construction.
     */
    val answers = HashMap(answers)
    /**
     * This reply is used when no key matches; it starts empty.
     */
    var answer = ""
    /** The host's common query params, added by addCommonParams when set. */
    var commonQuery: String? = null
    val requests = CopyOnWriteArrayList<Request>()
    val events = CopyOnWriteArrayList<Pair<String, JSONObject?>>()
    val granted = HashSet<String>()
    var interceptScreenAd = false
    /**
     * Each code is reported in turn as a reward success when a rewarded video is started.
     */
    var videoResultCodes = listOf<Int>()
    /** The end of the red packet that the SDK shows by itself, heard through the red packet config. */
    val redPacketEnds = RedEndRecorder()

    /** Hands this host to the SDK, as the host app's init does. */
    fun install(): TestHost {
        val config = LuckyCatConfig.Builder()
            .setNetworkConfig(this)
            .setAppConfig(this)
            .setEventConfig(this)
            .setAccountConfig(this)
            .setPermissionConfig(this)
            .setADConfig(this)
            .setLuckyCatCommonAdConfig(this)
            .setUseOldJsBridge(useOldJsBridge)
            .setRedPacketConfig(object : IRedPacketConfig, IRedCallback by redPacketEnds {
                // Only autoShowRedPacket is written here; every other red packet callback is
                // delegated to redPacketEnds.
                override fun autoShowRedPacket() = autoShowRedPacket
            })
            .build()
        LuckyCatConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), config)
        return this
    }

    /**
     * Compares whole paths, so callers pass the full path with its prefix, as in
     * /luckycat/open/v1/task/done/ad.
     */
    fun requestsTo(path: String) = requests.filter { it.path == path }

    /**
     * Returns the params of each event with that name, in the order sent; null params stay in the
     * list.
     */
    fun eventParams(name: String) = events.filter { it.first == name }.map { it.second }

    private fun answer(method: String, url: String, body: JSONObject?): NetResponse {
        val request = Request(method, url, body)
        requests.add(request)
        // The status is 200 even when the reply body is empty or not JSON. When more than one key
        // matches, HashMap iteration order decides which one is used.
        return NetResponse(200, "", answers.entries.firstOrNull { request.path.endsWith(it.key) }?.value ?: answer, "")
    }

    override fun executeGet(tag: Int, url: String, extraInfo: Map<String, String>?) = answer("GET", url, null)

    override fun executePost(tag: Int, url: String, param: JSONObject?, postHeader: Map<String, String>?) =
        answer("POST", url, param)

    /**
     * When commonQuery is set it is appended after a "?"; otherwise the URL is returned as is.
     */
    override fun addCommonParams(url: String, mainUrl: Boolean) = commonQuery?.let { "$url?$it" } ?: url

    override fun putCommonParams(commonParams: MutableMap<String, String>, postMethod: Boolean) {}

    override fun getCommonHeaders(): Map<String, String> = emptyMap()

    override fun getHost() = "https://reward.test"

    override fun getUrlPrefix() = "luckycat/open"

    override fun getPageUrlPrefix() = "luckycat/page"

    override fun filterUrlOnUIThread(context: Context, originalUrl: String): String? = null

    override fun getSafeHostList(): List<String> = emptyList()

    override fun getAppId() = 2

    override fun getDeviceId() = "device-1"

    override fun getInstallId() = ""

    override fun getOaid() = ""

    override fun getAndroidId() = ""

    override fun openSchema(context: Context, url: String) = false

    override fun getExtraConfig() = extra

    override fun getDebugSettings(): Map<String, Any>? = null

    override fun onAppLogEvent(eventName: String, param: JSONObject?) {
        events.add(eventName to param)
    }

    override fun onALogEvent(level: Int, tag: String, info: String, throwable: Throwable?) {}

    override fun onMonitorEvent(monitorEvent: MonitorEvent) {}

    override fun isLogin() = true

    override fun getUid() = 1L

    override fun login(context: Context, platform: String, eventName: String, callback: ILoginCallback) {
        callback.loginSuccess()
    }

    /**
     * Only permissions a test has added to granted count; requestPermissions never grants
     * anything.
     */
    override fun hasPermission(context: Context, permission: String) = permission in granted

    override fun requestPermissions(activity: Activity, permissions: Array<String>, callback: IPermissionsResultCallback) {}

    override fun requestAllPermissions(fragment: ITaskTabFragment, permissions: Array<String>, callback: IPermissionsResultCallback) {}

    override fun onRequestPermissionsResult(activity: Activity, permissions: Array<String>, grantResults: IntArray, gotoSettings: Boolean) {}

    override fun onRequestAllPermissionsResult(fragment: ITaskTabFragment, permissions: Array<String>, grantResults: IntArray,
                                               gotoSettings: Boolean) {}

    override fun startExcitingVideoAdV2(activityRef: WeakReference<Activity>, rit: String, extraParams: JSONObject?,
                                        callback: IRewardVideoAdCallback) {
        // Reports synchronously from inside the start call, one onRewardSuccess per code, with
        // both flags false.
        videoResultCodes.forEach { callback.onRewardSuccess(RewardData(it, false, false)) }
    }

    override fun loadExcitingVideoAd(context: Context, rit: String, extraParams: JSONObject?, callback: IRewardVideoAdCallback) {}

    override fun extraUserData(): Map<String, String> = emptyMap()

    override fun onInterceptScreenAd() = interceptScreenAd

    companion object {
        const val TASK_URL = "https://h5.test/luckycat/open_fission_falcon/page/task?from=tab"

        /** Runs the main looper until the condition holds; requests run on the SDK's pool meanwhile. */
        fun waitUntil(condition: () -> Boolean) {
            // Ten-second limit; check throws IllegalStateException "timed out" so that the test
            // fails instead of hanging.
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                // Runs queued main-thread work, then sleeps so that worker threads can post more.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // One more idle after the condition holds, so work posted together with the result
            // also runs before the asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/** The host's red packet callback: keeps each end status it hears. */
class RedEndRecorder : com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback {
    /**
     * Ends are kept in the order heard; every other callback is ignored.
     */
    val ends = CopyOnWriteArrayList<com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus>()
    override fun onShow(type: com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType) {}
    override fun onDismiss(type: com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType) {}
    override fun onCloseClick(type: com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType) {}
    override fun onOpenClick() {}
    override fun onClick(type: com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType, action: String) {}
    override fun onEnd(status: com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus) {
        ends.add(status)
    }
}
