/*
 * Holds process-wide flags and configuration values, restoring the last persisted ones from
 * SharePrefHelper when the object is first touched and replacing them whenever applySettings
 * receives a new payload. applySettings reads the nested "settings" and "pop_config" objects plus
 * several top-level keys, updates the fields, and writes most of them back to preferences so the
 * next start sees them. It then posts a notification to registered listeners on the main thread.
 * Callers read results through the getters and the two ad-preload checks, and whenSettingsReady
 * defers work until the first payload of this process has been applied. setAppContext must run
 * before any payload that carries "weixin_app_id" reaches applySettings.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper
import java.lang.reflect.Method
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

object SettingsManager {
    /** The object itself, for callers that reach it as `SettingsManager.instance`. */
    @JvmField
    val instance = this
    private val logTag = "LuckyCatSettingsManager"
    var isGoldPendantEnabled = false
        private set
    var isAdEnablePendantEnabled = false
        private set
    var isHtmlPreloadEnabled = false
        private set
    var isWebCloseEnabled = false
        private set
    var isScreenAdEnabled = false
        private set
    var isBannerAdEnabled = false
        private set
    /**
     * Together with excitationAdNetworkPreload this decides isExcitationAdEnable; both start
     * permissive (enabled, "all") until stored or fresh config says otherwise.
     */
    private var isExcitationAdEnableForAnyNetwork = true
    private var excitationAdNetworkPreload = "all"
    /**
     * Never negative: both init and applySettings clamp it to at least 0.
     */
    var dialogCloseCountDown = 3
        private set
    /**
     * applySettings keeps this within 0..2 by replacing anything outside that range with 0, and
     * init reads back whatever applySettings stored.
     */
    var dialogCloseType = 0
        private set
    var isPrerenderEnabled = false
        private set
    var isRedpacketAutoWithdrawEnabled = false
        private set
    var isDevicePollingEnabled = false
        private set
    private val pluginStoreKey = "enable_plugin_mode"
    private val localPushConfigKey = "local_push_config"
    private val localPushSwitchKey = "enable"
    private val excitationAdPreloadKey = "excitation_ad_preload_config"
    private val excitationAdNetworkKey = "network_type"
    private val excitationAdEnableKey = "enable"
    private val expressAdPreloadKey = "express_ad_preload_config"
    private val expressAdNetworkKey = "network_type"
    private val expressAdEnableKey = "enable"

    private val prerenderKey = "enable_prerender"
    private val redpacketAutoWithdrawKey = "enable_redpacket_auto_withdraw"
    private val devicePollingKey= "is_get_device_info_polling"
    var isPrivacyPolicyShown = false
        private set
    var privacyPolicyContent = ""
        private set
    private val privacyPolicyKey = "is_show_privacy_policy"
    private val privacyPolicyContent_key= "privacy_policy_content"
    /**
     * Filled from a JSON array under "encrypt_paths"; entries that are not strings are stored as
     * empty strings, and callers only see a copy through encryptPaths.
     */
    private var _encryptPaths = ArrayList<String>()


    private var isExpressAdEnableForAnyNetwork = true
    private var expressAdNetworkPreload = "all"


    var isPluginModeEnabled = false
        private set
    /**
     * Raw JSON text of the last non-blank local push config; it stays "" until one is loaded and
     * is not cleared when a later payload omits it.
     */
    private var localPushConfig: String? = ""
    private var isLocalPushEnabled = false

    /**
     * Starts true in each process and is not persisted; once a "settings" object is applied it
     * follows "enable_withdraw_post_login", falling back to false when that key is absent.
     */
    private var _isWithrawPostLoginEnabled = true
    private var withdrawPostLoginEnabled: Boolean
        get() = _isWithrawPostLoginEnabled
        set(value) {
            _isWithrawPostLoginEnabled = value
        }
    /**
     * JSON text of the last "task_data" object, or "" if none was ever stored.
     */
    private var taskAddLocalSettings: String = ""
    private const val disableClassVerifierKey = "disable_class_verifier"
    private const val verifierSpClassName = "com.bytedance.pangrowth.reward.utils.LuckycatVerifierSp"
    private const val saveSettingMethodName = "saveSetting"

    private var _isH5DownloadInit = true
    val isH5DownloadInit: Boolean
        get() = _isH5DownloadInit

    private var _isH5DownloadDev = true
    val isH5DownloadDev: Boolean
        get() = _isH5DownloadDev

    private var _isH5InterceptResource = true
    val isH5InterceptResource: Boolean
        get() = _isH5InterceptResource

    /**
     * Preference and settings key for the H5 resource cache config object that feeds the three H5
     * flags and the sync interval.
     */
    private var _interceptResource = "h5_resource_cache_config"

    private var _syncIntervalTime: Long = 600
    /**
     * Has a floor of 600: a stored 300 reads as 600, while a stored 1200 reads as 1200.
     */
    val syncIntervalTime: Long
        get() = max(_syncIntervalTime, 600L)

    private val mimeMapKey = "lizard_extension_to_mime_map"
    /**
     * Only grows: entries from stored and fresh configs are merged in, replacing values for
     * extensions already present, and none are ever removed.
     */
    private val mimeMap = HashMap<String, String>()

    private val encryptPathsKey = "encrypt_paths"

    /**
     * Runs once on first access of the object and restores every field from preferences; a key
     * never written falls back to the default given here, which for some flags differs from the
     * default applySettings uses when the payload omits that key.
     */
    init {
        isGoldPendantEnabled = SharePrefHelper.getInstance().getPref("is_gold_pendant", true)
        isAdEnablePendantEnabled = SharePrefHelper.getInstance().getPref("is_ad_enable_pendant", true)
        isHtmlPreloadEnabled = SharePrefHelper.getInstance().getPref("enable_html_preload", true)
        isWebCloseEnabled = SharePrefHelper.getInstance().getPref("enable_web_close", true)
        isScreenAdEnabled = SharePrefHelper.getInstance().getPref("is_show_screen_ad", true)
        isBannerAdEnabled = SharePrefHelper.getInstance().getPref("is_show_banner_ad", true)
        dialogCloseCountDown =  SharePrefHelper.getInstance().getPref("dialog_close_count_down", 3)
        dialogCloseCountDown =  dialogCloseCountDown.coerceAtLeast(0)
        dialogCloseType =  SharePrefHelper.getInstance().getPref("dialog_close_type",  0)
        isPluginModeEnabled = SharePrefHelper.getInstance().getPref(pluginStoreKey, false)

        // Ad preload configs are stored as JSON text; when nothing is stored, the fields keep
        // their permissive defaults.
        var tmp = SharePrefHelper.getInstance().getPref(excitationAdPreloadKey, "")
        if (tmp.isNotBlank()) {
            val adConfig = JSONObject(tmp!!)
            isExcitationAdEnableForAnyNetwork =
                adConfig.optBoolean(excitationAdEnableKey, true)
            excitationAdNetworkPreload =
                adConfig.optString(excitationAdNetworkKey, "all")
        }

        tmp = SharePrefHelper.getInstance().getPref(expressAdPreloadKey, "")
        if (tmp.isNotBlank()) {
            val adConfig = JSONObject(tmp!!)
            isExpressAdEnableForAnyNetwork =
                adConfig.optBoolean(expressAdEnableKey, true)
            expressAdNetworkPreload =
                adConfig.optString(expressAdNetworkKey, "all")
        }
        isPrerenderEnabled = SharePrefHelper.getInstance().getPref(prerenderKey, false)
        isRedpacketAutoWithdrawEnabled = SharePrefHelper.getInstance().getPref(redpacketAutoWithdrawKey, true)
        isPrivacyPolicyShown = SharePrefHelper.getInstance().getPref(privacyPolicyKey, false)
        privacyPolicyContent =  SharePrefHelper.getInstance().getPref(privacyPolicyContent_key, "")
        isDevicePollingEnabled = SharePrefHelper.getInstance().getPref(devicePollingKey, true)
        tmp =
            SharePrefHelper.getInstance().getPref(encryptPathsKey, "")
        if (tmp != null && tmp.isNotBlank()) {
            val paths = JSONArray(tmp)
            _encryptPaths.clear()
            for (i in 0 until paths.length()) {
                _encryptPaths.add(paths.get(i) as? String ?: "")
            }
        }
        // isLocalPushEnabled comes from the "enable" field of the stored config and stays false
        // when no config has been saved.
        tmp =  SharePrefHelper.getInstance().getPref(localPushConfigKey, "")
        if (tmp != null && tmp.isNotBlank()) {
            val config = JSONObject(tmp!!)
            localPushConfig = tmp
            isLocalPushEnabled = config.optBoolean(localPushSwitchKey)
        }
        // The stored H5 resource config falls back to true for each flag and 600 for the interval
        // when a field is missing.
        tmp = SharePrefHelper.getInstance().getPref(_interceptResource, "")
        if (tmp.isNotBlank()) {
            val config = JSONObject(tmp)
            _isH5DownloadInit = config.optBoolean("download_init", true)
            _isH5DownloadDev = config.optBoolean("download_dev", true)
            _isH5InterceptResource = config.optBoolean("intercept_h5_resource", true)
            _syncIntervalTime = config.optLong("sync_interval_time", 600)
        }
        taskAddLocalSettings =
            SharePrefHelper.getInstance().getPref("task_data", "")

        // A stored value that fails to parse is ignored and the map stays empty; extensions whose
        // value is empty are skipped.
        tmp = SharePrefHelper.getInstance().getPref(mimeMapKey, "")
        if (tmp.isNotBlank()) {
            try {
                val mimeObj = JSONObject(tmp)

                val keys = mimeObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val type = mimeObj.optString(key)
                    if (type.isNotEmpty()) {
                        mimeMap[key] = type
                    }
                }
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * Returns the live map rather than a copy, so a change made by a caller affects every later
     * reader.
     */
    fun getMimeMap(): HashMap<String, String> {
        return mimeMap;
    }

    private var _appContext: Context? = null

    /**
     * Set only by applySettings and never persisted, so it is null at each process start until the
     * first payload arrives; hasSettings and whenSettingsReady depend on that.
     */
    var currentSettings: JSONObject? = null
        private set

    fun getLocalPushConfig(): String? {
        return localPushConfig
    }

    fun getIsLocalPushEnabled(): Boolean {
        return isLocalPushEnabled
    }
    fun hasSettings(): Boolean {
        return currentSettings != null
    }

    fun getTaskData(): String {
        return taskAddLocalSettings
    }

    /**
     * Returns false whenever the config disables the ad; when it is enabled with a network type
     * other than "all", it returns true only if forAnyNetwork is true. Example: enable true,
     * network_type "x" and forAnyNetwork false give false.
     */
    fun isExcitationAdEnable(forAnyNetwork: Boolean): Boolean {
        if (isExcitationAdEnableForAnyNetwork) {
            if (excitationAdNetworkPreload != "all" && !forAnyNetwork) return false
        } else {
            return false
        }
        return true
    }

    /**
     * Same rule as isExcitationAdEnable, applied to the express ad preload config.
     */
    fun isExpressAdEnable(forAnyNetwork: Boolean): Boolean {
        if (isExpressAdEnableForAnyNetwork) {
            if (expressAdNetworkPreload != "all" && !forAnyNetwork) return false
        } else {
            return false
        }
        return true
    }

    /**
     * Returns a fresh copy on each call, so callers cannot alter the stored list.
     */
    val encryptPaths: List<String> get() = _encryptPaths.toList()

    @JvmStatic
    fun isWithdrawPostLoginEnabled(): Boolean {
        return withdrawPostLoginEnabled
    }


    @JvmStatic
    fun setAppContext(ctx: Context) {
        // Keeps only the application context, which applySettings later hands to WXAuth.
        _appContext = ctx.applicationContext
    }

    /**
     * Each section is applied only if it is present in data, so a missing "settings" or
     * "pop_config" object leaves the matching fields and preferences unchanged. Inside a present
     * "settings" object, however, a missing key resets that flag to the default given here and
     * persists it; for example, a "settings" object without "is_gold_pendant" sets that flag to
     * true.
     */
    fun applySettings(data: JSONObject) {
        Logger.i(logTag, "settings = $data")
        // Assigned before any parsing, so hasSettings is already true even if a later step throws.
        currentSettings = data
        data.optJSONObject("settings")?.let { settings ->
            isGoldPendantEnabled = settings.optBoolean("is_gold_pendant", true)
            SharePrefHelper.getInstance().setPref("is_gold_pendant", isGoldPendantEnabled)
            isAdEnablePendantEnabled = settings.optBoolean("is_ad_enable_pendant", true)
            SharePrefHelper.getInstance().setPref("is_ad_enable_pendant", isAdEnablePendantEnabled)
            isHtmlPreloadEnabled = settings.optBoolean("enable_html_preload", false)
            SharePrefHelper.getInstance().setPref("enable_html_preload", isHtmlPreloadEnabled)
            isWebCloseEnabled = settings.optBoolean("enable_web_close", true)
            SharePrefHelper.getInstance().setPref("enable_web_close", isWebCloseEnabled)
            isScreenAdEnabled = settings.optBoolean("is_show_screen_ad", true)
            SharePrefHelper.getInstance().setPref("is_show_screen_ad", isScreenAdEnabled)
            isBannerAdEnabled = settings.optBoolean("is_show_banner_ad", true)
            SharePrefHelper.getInstance().setPref("is_show_banner_ad", isBannerAdEnabled)
            isPluginModeEnabled = settings.optBoolean(pluginStoreKey, false)
            SharePrefHelper.getInstance().setPref(pluginStoreKey, isPluginModeEnabled)

            // Only a present preload object changes the excitation ad fields, and its JSON text is
            // saved for the next init.
            val adPre = settings.optJSONObject(excitationAdPreloadKey)
            adPre?.let { prevConf ->
                SharePrefHelper.getInstance().setPref(excitationAdPreloadKey, prevConf.toString())
                isExcitationAdEnableForAnyNetwork =
                    prevConf.optBoolean(excitationAdEnableKey, true)
                excitationAdNetworkPreload =
                    prevConf.optString(excitationAdNetworkKey, "all")
            }

            // A blank or missing local push config turns the switch off but keeps the previously
            // saved config text; a non-blank one must parse as a JSON object.
            val localPush = settings.optString(localPushConfigKey)
            if (localPush.isNotBlank()) {
                val localPushConf = JSONObject(localPush)
                SharePrefHelper.getInstance().setPref(localPushConfigKey, localPush)
                localPushConfig = localPush
                isLocalPushEnabled = localPushConf.optBoolean("enable",false)
            } else {
                isLocalPushEnabled = false;
            }

            isPrerenderEnabled = settings.optBoolean(prerenderKey, true)


            val expressAd = settings.optJSONObject(expressAdPreloadKey)
            expressAd?.let { expConf ->
                SharePrefHelper.getInstance().setPref(expressAdPreloadKey, expConf.toString())
                isExpressAdEnableForAnyNetwork =
                    expConf.optBoolean(expressAdEnableKey, true)
                expressAdNetworkPreload =
                        expConf.optString(expressAdNetworkKey, "all")
            }

            // This read decides the kept and persisted value of isPrerenderEnabled, which becomes
            // false when the key is missing.
            isPrerenderEnabled = settings.optBoolean(prerenderKey, false)
            SharePrefHelper.getInstance().setPref(prerenderKey, isPrerenderEnabled)
            isRedpacketAutoWithdrawEnabled =
                settings.optBoolean(redpacketAutoWithdrawKey, true)
            SharePrefHelper.getInstance().setPref(redpacketAutoWithdrawKey, isRedpacketAutoWithdrawEnabled)
            isDevicePollingEnabled =
                settings.optBoolean(devicePollingKey, true)
            SharePrefHelper.getInstance().setPref(devicePollingKey, isDevicePollingEnabled)
            isPrivacyPolicyShown = settings.optBoolean(privacyPolicyKey, false)
            SharePrefHelper.getInstance().setPref(privacyPolicyKey, isPrivacyPolicyShown)
            privacyPolicyContent = settings.optString(privacyPolicyContent_key, "")
            SharePrefHelper.getInstance().setPref(privacyPolicyContent_key, privacyPolicyContent)
            settings.optJSONObject(_interceptResource)?.let {
                SharePrefHelper.getInstance().setPref(_interceptResource, it.toString())
                _isH5DownloadInit = it.optBoolean("download_init", true)
                _isH5DownloadDev  = it.optBoolean("download_dev", true)
                _isH5InterceptResource = it.optBoolean("intercept_h5_resource", true)
                _syncIntervalTime = it.optLong("sync_interval_time", 600)
            }
            // Forwarded on every settings payload, as false when the key is missing; the value is
            // not stored in this object.
            val disableVerifier = settings.optBoolean(disableClassVerifierKey, false)
            applyDisableClassVerifier(disableVerifier)
            withdrawPostLoginEnabled = settings.optBoolean("enable_withdraw_post_login", false)

            // The raw object is persisted first and then merged into mimeMap, so keys from earlier
            // payloads remain.
            settings.optJSONObject(mimeMapKey)?.let {
                SharePrefHelper.getInstance().setPref(mimeMapKey, it.toString())

                try {
                    val keys = it.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val type = it.optString(key)
                        if (type.isNotEmpty()) {
                            mimeMap[key] = type
                        }
                    }
                } catch (e: Throwable) {

                }
            }
        }
        // The count is clamped to at least 0 and the type to 0..2, with an out-of-range type such
        // as 5 becoming 0, before both are persisted.
        data.optJSONObject("pop_config")?.let { popConfig ->
            dialogCloseCountDown = popConfig.optInt("dialog_close_count_down", 3)
            dialogCloseCountDown = dialogCloseCountDown.coerceAtLeast(0)
            SharePrefHelper.getInstance().setPref("dialog_close_count_down", dialogCloseCountDown)
            val pprDialogCloseType = popConfig.optInt("dialog_close_type", 0)
            dialogCloseType = if (pprDialogCloseType in 0..2)  pprDialogCloseType else 0
            SharePrefHelper.getInstance().setPref("dialog_close_type", dialogCloseType)
        }

        // Requires that setAppContext was called earlier; otherwise the non-null assertion throws
        // before the app id is registered.
        val appId = data.optString("weixin_app_id")
        if (appId.isNotBlank()) {
            val auth = WXAuth.getInstance(_appContext!!)
            Logger.i(logTag, "executeSettingsData: setAppId = $appId")
            auth.setAppId(appId)
            auth.regToWX()
        }
        // Read from the top level of data, not from "settings"; a present array replaces the whole
        // list.
        data.optJSONArray(encryptPathsKey)?.let {
            SharePrefHelper.getInstance().setPref(encryptPathsKey, it.toString())
            _encryptPaths.clear()
            for (i in 0 until it.length()) {
                _encryptPaths.add(it.get(i) as? String ?: "")
            }
        }

        // Also read from the top level; it is stored as JSON text, which getTaskData then returns.
        data.optJSONObject("task_data")?.let {
            SharePrefHelper.getInstance().setPref("task_data", it.toString())
            taskAddLocalSettings = it.toString()
        }

        // Posted rather than run inline, so listeners always run on the main thread and never
        // inside this call.
        Handler(Looper.getMainLooper()).post(ListenerNotifier)
    }

    /**
     * Notified after every applySettings until removeListener is called; addListener adds each
     * listener at most once.
     */
    private val listeners = ArrayList<ActionCallback>()
    /**
     * Holds callbacks registered before the first payload. ListenerNotifier calls them too and
     * does not clear this list, so they fire again on each later payload until
     * removePendingListener is called.
     */
    private val pendingListeners = ArrayList<ActionCallback>()

    fun addListener(listener: ActionCallback) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: ActionCallback) {
        listeners.remove(listener)
    }

    /**
     * Once settings exist, the callback runs immediately on the caller's thread; otherwise it
     * waits in pendingListeners for the main-thread notification.
     */
    fun whenSettingsReady(listener: ActionCallback) {
        if (hasSettings()) {
            listener.onAction()
        } else if (!pendingListeners.contains(listener)) {
            pendingListeners.add(listener)
        }
    }

    fun removePendingListener(listener: ActionCallback) {
        pendingListeners.remove(listener)
    }

    /**
     * Reflection lookups are cached only when they succeed, so a missing class or method is looked
     * up again on each call.
     */
    private val classCache = HashMap<String, Class<*>>()
    private val methodCache = HashMap<String, Method>()

    // Hands the flag to the optional verifier class via reflection, caching the lookups.
    @JvmStatic
    private fun applyDisableClassVerifier(disable: Boolean) {
        var clipClass: Class<*>? = classCache[verifierSpClassName]
        if (clipClass == null) {
            try {
                clipClass = Class.forName(verifierSpClassName)
            } catch (e: Exception) {
                Logger.e(logTag, "get verifier sp class failed, error = ${e.message}")
            }
            if (clipClass != null) classCache[verifierSpClassName] = clipClass
        }

        if (clipClass == null) {
            Logger.e(logTag, "get verifier sp class failed.")
            return
        }

        // The method cache key joins the class and method names.
        val settingKey = "${verifierSpClassName}-${saveSettingMethodName}"
        var strClipMethod = methodCache[settingKey]
        if (strClipMethod == null) {
            try {
                strClipMethod = clipClass.getDeclaredMethod(saveSettingMethodName, java.lang.Boolean.TYPE)
            } catch (e: Exception) {
                Logger.e(logTag, "get verifier sp method failed, error = ${e.message}")
            }
            if (strClipMethod != null) methodCache[settingKey] = strClipMethod
        }
        if (strClipMethod == null) {
            Logger.e(logTag, "get verifier sp method failed.")
            return
        }

        try {
            // The null receiver means saveSetting is invoked as a static method taking a primitive
            // boolean; any failure is logged and ignored.
            strClipMethod.invoke(null, disable)
        } catch (e: Exception){
            Logger.e(logTag, "verifier sp saveSetting invoke failed.")
        }
    }

    // Notifies both listener lists on the main thread after new settings arrive.
    private object ListenerNotifier : Runnable {
        /**
         * Iterates copies of both lists so a callback may add or remove listeners while being
         * notified; persistent listeners run before pending ones.
         */
        override fun run() {
            for (listener in listeners.toList()) {
                listener.onAction()
            }
            for (listener in pendingListeners.toList()) {
                listener.onAction()
            }
        }
    }
}
