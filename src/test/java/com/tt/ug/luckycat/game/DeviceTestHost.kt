package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatCommonAdConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host side that the device tests hand to the SDK: network answers by URL path (HTTP 500 for
 * a path with no answer), granted permissions, the screen-ad hook, and a rewarded video that
 * reports the result codes it is given.
 */
class DeviceTestHost : ILuckyCatNetworkConfig, ILuckyCatPermissionConfig, ILuckyCatADConfig, ILuckyCatCommonAdConfig {
    val answers = HashMap<String, String>()
    val requestedPaths = CopyOnWriteArrayList<String>()
    val granted = HashSet<String>()
    var interceptScreenAd = false
    var videoResultCodes = listOf<Int>()

    fun install(): DeviceTestHost {
        val config = LuckyCatConfig.Builder()
            .setNetworkConfig(this)
            .setPermissionConfig(this)
            .setADConfig(this)
            .setLuckyCatCommonAdConfig(this)
            .build()
        LuckyCatConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), config)
        return this
    }

    private fun answer(url: String): NetResponse {
        val path = Uri.parse(url).path ?: ""
        requestedPaths.add(path)
        val body = answers[path] ?: return NetResponse(500, "no answer", "", "")
        return NetResponse(200, "", body, "")
    }

    override fun executeGet(tag: Int, url: String, extraInfo: Map<String, String>?) = answer(url)

    override fun executePost(tag: Int, url: String, param: JSONObject?, postHeader: Map<String, String>?) = answer(url)

    override fun addCommonParams(url: String, mainUrl: Boolean) = url

    override fun putCommonParams(commonParams: Map<String, String>, postMethod: Boolean) {}

    override fun getCommonHeaders(): Map<String, String> = emptyMap()

    override fun getHost() = "https://device.test"

    override fun getUrlPrefix() = "luckycat/open"

    override fun getPageUrlPrefix() = "luckycat/page"

    override fun filterUrlOnUIThread(context: Context, originalUrl: String): String? = null

    override fun getSafeHostList(): List<String> = emptyList()

    override fun hasPermission(context: Context, permission: String) = permission in granted

    override fun requestPermissions(activity: Activity, permissions: Array<String>, callback: IPermissionsResultCallback) {}

    override fun requestAllPermissions(fragment: ITaskTabFragment, permissions: Array<String>, callback: IPermissionsResultCallback) {}

    override fun onRequestPermissionsResult(activity: Activity, permissions: Array<String>, grantResults: IntArray, gotoSettings: Boolean) {}

    override fun onRequestAllPermissionsResult(fragment: ITaskTabFragment, permissions: Array<String>, grantResults: IntArray,
                                               gotoSettings: Boolean) {}

    override fun startExcitingVideoAdV2(activityRef: WeakReference<Activity>, rit: String, extraParams: JSONObject?,
                                        callback: IRewardVideoAdCallback) {
        videoResultCodes.forEach { callback.onRewardSuccess(RewardData(it, false, false)) }
    }

    override fun loadExcitingVideoAd(context: Context, rit: String, extraParams: JSONObject?, callback: IRewardVideoAdCallback) {}

    override fun extraUserData(): Map<String, String> = emptyMap()

    override fun onInterceptScreenAd() = interceptScreenAd
}
