/*
 * Supplies the host's side of the SDK configuration: build assembles a LuckyCatConfig from one
 * Network adapter plus six singleton adapters, each answering SDK callbacks for accounts, app
 * identity, ads, permissions, UI and events. Network turns every SDK request into an
 * HttpURLConnection call and packs the status, body and headers into a NetResponse. Permissions
 * parks a single waiting callback between a request and its result. The base URL system property
 * must be set before build runs, and App reads it again for the task tab URL. Events and callers
 * append to a shared log list that tests read back.
 */
package com.example.luckycathost

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.ug.luckycat.stubserver.RewardServer
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** The host's part of the SDK's configuration. The server's base URL is the setting luckycat.base.url. */
object HostConfig {
    /**
     * Prefix for every line log prints, and the fallback tag in onALogEvent when the SDK gives
     * none.
     */
    const val TAG = "LuckyCatHost"
    const val BASE_URL_SETTING = "luckycat.base.url"

    /**
     * Throws IllegalArgumentException with the message "set luckycat.base.url" when the property
     * is unset, so it must be set before the first build; each call creates a fresh Network from
     * the property's current value, while the other adapters are shared singletons.
     */
    fun build(): LuckyCatConfig = LuckyCatConfig.Builder()
        .setNetworkConfig(Network(requireNotNull(System.getProperty(BASE_URL_SETTING)) { "set $BASE_URL_SETTING" }))
        .setAccountConfig(Account)
        .setAppConfig(App)
        .setADConfig(Ads)
        .setPermissionConfig(Permissions)
        .setUIConfig(Ui)
        .setEventConfig(Events)
        .build()

    /** Every SDK request, over HttpURLConnection. */
    class Network(private val baseUrl: String) : ILuckyCatNetworkConfig {
        // A null body is what keeps send on the connection's default GET method.
        override fun executeGet(tag: Int, url: String, extraInfo: Map<String, String>?): NetResponse = send(url, null)

        // A null param becomes "{}", so a POST always carries a body, and a non-null body is what
        // makes send switch to POST.
        override fun executePost(tag: Int, url: String, param: JSONObject?, postHeader: Map<String, String>?): NetResponse =
            send(url, (param ?: JSONObject()).toString())

        // Blocks the calling thread for the whole exchange; the result holds the status code,
        // status message, body text and the response headers flattened into one JSON string.
        private fun send(url: String, body: String?): NetResponse {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // The body is written and its stream closed by use before responseCode is
                    // read; Kotlin's toByteArray encodes the text as UTF-8.
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // Reading responseCode sends the request if it has not gone out yet and waits for
                // the status line.
                val code = connection.responseCode
                // For status 400 and above, inputStream would throw an IOException, so the error
                // stream is read instead; that stream can be null, and the safe calls then leave
                // content as "".
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                val content = stream?.bufferedReader()?.use { it.readText() } ?: ""
                val header = JSONObject()
                // headerFields lists the status line under a null key, which is skipped; a header
                // with several values is joined, so two Set-Cookie values "a" and "b" become
                // "a,b".
                connection.headerFields.forEach { (name, values) -> if (name != null) header.put(name, values.joinToString(",")) }
                return NetResponse(code, connection.responseMessage, content, header.toString())
            } finally {
                // Runs on success and when reading throws, so the connection is released before
                // any exception reaches the SDK.
                connection.disconnect()
            }
        }

        // URLs pass through unchanged; the shared parameters reach requests through
        // putCommonParams instead.
        override fun addCommonParams(url: String, mainUrl: Boolean): String = url
        override fun putCommonParams(commonParams: MutableMap<String, String>, postMethod: Boolean) {
            // Uses the same constant that getDeviceId returns, so request parameters and the
            // reported identity always agree.
            commonParams["device_id"] = App.DEVICE_ID
        }
        override fun getCommonHeaders(): Map<String, String> = emptyMap()
        // Returns the whole base URL string as it was passed in, scheme and port included.
        override fun getHost(): String = baseUrl
        override fun getUrlPrefix(): String = RewardServer.API_PREFIX
        override fun getPageUrlPrefix(): String = RewardServer.PAGE_PREFIX
        override fun filterUrlOnUIThread(context: Context, originalUrl: String): String = originalUrl
        override fun getSafeHostList(): List<String> = listOf(URL(baseUrl).host)
    }

    /**
     * Login state lives in memory for the process and starts as logged out; login succeeds at
     * once, with no UI and no check.
     */
    object Account : ILuckyCatAccountConfig {
        private var loggedIn = false
        override fun isLogin(): Boolean = loggedIn
        override fun getUid(): Long = 10001L
        /**
         * The flag is set before the callback runs, so isLogin already returns true inside
         * loginSuccess.
         */
        override fun login(context: Context, platform: String?, eventName: String?, callback: ILoginCallback?) {
            loggedIn = true
            callback?.loginSuccess()
        }
    }

    object App : ILuckyCatAppConfig {
        /**
         * Shared by getDeviceId and Network.putCommonParams.
         */
        const val DEVICE_ID = "example-device-1"
        override fun getAppId(): Int = 1128
        override fun getDeviceId(): String = DEVICE_ID
        override fun getInstallId(): String = "example-install-1"
        override fun getOaid(): String = ""
        override fun getAndroidId(): String = ""
        override fun openSchema(context: Context, url: String): Boolean = false
        override fun getExtraConfig(): JSONObject = JSONObject()
            .put("task_tab_url", (System.getProperty(BASE_URL_SETTING) ?: "") + "/" + RewardServer.PAGE_PREFIX + "/page/task")
        override fun getDebugSettings(): Map<String, Any> = emptyMap()
    }

    /** A rewarded video through the ad SDK: the reward (resultCode 2) once the video completes, 7 when it closes. */
    object Ads : ILuckyCatADConfig {
        override fun startExcitingVideoAdV2(activityRef: WeakReference<Activity>, rit: String, extraParams: JSONObject?,
                                            callback: IRewardVideoAdCallback) {
            // When the activity has already been collected, the SDK gets a failure with code -1
            // and no ad is loaded.
            val activity = activityRef.get() ?: return callback.onRewardFail(-1, "no activity", 0)
            // The ad is only shown from onFullScreenVideoAdLoad; until then the listener keeps a
            // strong reference to the activity it will show in.
            TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
                AdSlot.Builder().setCodeId(rit).build(), object : TTAdNative.FullScreenVideoAdListener {
                    // The load error's code is passed both as the failure code and as the last
                    // argument.
                    override fun onError(code: Int, message: String?) = callback.onRewardFail(code, message ?: "", code)
                    override fun onFullScreenVideoCached() {}
                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {}
                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                        // The interaction listener is attached before showFullScreenVideoAd, so no
                        // playback event happens without a listener.
                        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                            override fun onAdShow() {}
                            override fun onAdVideoBarClick() {}
                            override fun onVideoComplete() = callback.onRewardSuccess(RewardData(2, false, false))
                            // A skip reports nothing by itself; the close that follows still
                            // reports 7.
                            override fun onSkippedVideo() {}
                            override fun onAdClose() = callback.onRewardSuccess(RewardData(7, false, false))
                        })
                        ad.showFullScreenVideoAd(activity)
                    }
                })
        }

        /** A preload: the ad SDK loads the video, and the result is reported once it is cached. */
        override fun loadExcitingVideoAd(context: Context, rit: String, extraParams: JSONObject?, callback: IRewardVideoAdCallback) {
            // Loads from the given context and never shows the ad; the loaded ad object is not
            // kept.
            TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(
                AdSlot.Builder().setCodeId(rit).build(), object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, message: String?) = callback.onRewardFail(code, message ?: "", code)
                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {}
                    override fun onFullScreenVideoCached() {}
                    // Only the overload that receives the ad reports success, with code 0; the
                    // no-argument overload does nothing.
                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) = callback.onRewardSuccess(RewardData(0, false, false))
                })
        }
        override fun extraUserData(): Map<String, String> = emptyMap()
    }

    /**
     * Permissions: answered from what the app holds; the missing ones are asked through the activity (or
     * the task tab's fragment) and the answer goes to the callback waiting for it.
     */
    object Permissions : ILuckyCatPermissionConfig {
        const val REQUEST_CODE = 1128
        /**
         * At most one callback waits at a time: a new request that has to ask replaces the held
         * one, and answer hands the result to whichever is held.
         */
        private var waiting: IPermissionsResultCallback? = null

        override fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /**
         * Both request paths use the same request code, and their results meet in the same answer
         * method.
         */
        override fun requestPermissions(activity: Activity, permissions: Array<String>, callback: IPermissionsResultCallback) =
            ask(activity, permissions, callback) { ActivityCompat.requestPermissions(activity, it, REQUEST_CODE) }

        /**
         * Asking through the task tab's fragment sends the result to
         * onRequestAllPermissionsResult; requireContext throws when the fragment is not attached.
         */
        override fun requestAllPermissions(fragment: ITaskTabFragment, permissions: Array<String>, callback: IPermissionsResultCallback) =
            ask(fragment.fragment.requireContext(), permissions, callback) { fragment.fragment.requestPermissions(it, REQUEST_CODE) }

        private fun ask(context: Context, permissions: Array<String>, callback: IPermissionsResultCallback, request: (Array<String>) -> Unit) {
            // Only the permissions not yet held are asked for: with [CAMERA, READ_CALENDAR] and
            // the calendar held, just CAMERA is requested.
            val missing = permissions.filterNot { hasPermission(context, it) }
            // When everything is already held, the grant is answered synchronously and nothing is
            // stored.
            if (missing.isEmpty()) return callback.onGranted()
            // Stored before the request is made, so a result arriving immediately still finds its
            // callback.
            waiting = callback
            request(missing.toTypedArray())
        }

        override fun onRequestPermissionsResult(activity: Activity, permissions: Array<String>, grantResults: IntArray,
                                                gotoSettings: Boolean) = answer(permissions, grantResults)

        override fun onRequestAllPermissionsResult(fragment: ITaskTabFragment, permissions: Array<String>, grantResults: IntArray,
                                                   gotoSettings: Boolean) = answer(permissions, grantResults)

        private fun answer(permissions: Array<String>, grantResults: IntArray) {
            // A result with no waiting callback is dropped; the slot is cleared before the
            // callback runs, so the callback can start a new request.
            val callback = waiting ?: return
            waiting = null
            // An interrupted request answers with empty arrays: that is a cancellation, not a grant.
            if (permissions.isEmpty()) return callback.onDenied("")
            // Finds the first permission whose result is not PERMISSION_GRANTED, and a missing
            // entry counts as not granted: with [A, B] and results [0, -1], index 1 is found and B
            // is reported denied.
            val denied = permissions.indices.firstOrNull { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
            if (denied == null) callback.onGranted() else callback.onDenied(permissions[denied])
        }
    }

    object Ui : ILuckyCatUIConfig {
        override fun showToast(context: Context, content: String?) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
        }
        /**
         * The URL is not fetched: the view only gets the default drawable, and a null view is
         * ignored.
         */
        override fun loadImage(url: String?, imageView: ImageView?, defaultDrawable: Drawable?) {
            imageView?.setImageDrawable(defaultDrawable)
        }
        override fun showLuckyCatToast(context: Context, toastContent: ToastContent?) {
            Toast.makeText(context, toastContent?.text, Toast.LENGTH_SHORT).show()
        }
    }

    object Events : ILuckyCatEventConfig {
        /**
         * Recorded in lines as "event <name> <params JSON>", and as "null" when there are no
         * params.
         */
        override fun onAppLogEvent(eventName: String, param: JSONObject?) = log("event $eventName $param")
        override fun onALogEvent(level: Int, tag: String?, info: String?, throwable: Throwable?) {
            // Log.println accepts priorities from Log.VERBOSE (2) to Log.ASSERT (7), so
            // out-of-range levels are clamped, e.g. 0 becomes 2; these lines go to logcat only,
            // not to lines.
            Log.println(level.coerceIn(Log.VERBOSE, Log.ASSERT), tag ?: TAG, info ?: "")
        }
        /**
         * Only the monitor event's service name is recorded.
         */
        override fun onMonitorEvent(monitorEvent: MonitorEvent) = log("monitor ${monitorEvent.serviceName}")
    }

    /** Every line logged, oldest first. */
    val lines = CopyOnWriteArrayList<String>()

    /**
     * The copy-on-write list lets readers iterate a snapshot while SDK threads keep adding,
     * without ConcurrentModificationException; each line is also printed to stdout with the tag
     * prefix.
     */
    fun log(line: String) {
        lines.add(line)
        println("[$TAG] $line")
    }
}
