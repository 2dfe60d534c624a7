/*
 * Holds one process-wide set of host-supplied configuration objects and routes the rest of the
 * module's requests for networking, login, ads, events, permissions, UI, WebView interception and
 * feature flags to them. init copies every delegate out of a LuckyCatConfig, and each method then
 * checks its delegate for null and returns a fixed default when it is missing, so init has to run
 * before anything else gives real results. Feature flags and tuning values are read on each call
 * from the app config's extra JSON object, with a default per key. API URLs are built on every
 * call from the network config's host and prefix, a version segment from the extra JSON, and the
 * mutable boe flag. A debug-settings map from the app config can switch login state, the ad slot
 * id and the WebView timeout.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IQrScanCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData;
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig;
import com.bytedance.ug.sdk.luckycat.api.config.WXAuthConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAuthConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatCommonAdConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatExtensionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatGeckoConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatImageLoader;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatJsBridgeConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatQrScanConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatRedDotConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatSettingConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatShareConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatWebviewConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ISecDepend;
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback;
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedPacketConfig;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.luckycat.utils.ImmersedStatusBarHelper;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.NetworkUtils;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the JS bridge interface lets this singleton be handed wherever that interface is
 * expected; onJsbBroadcast just forwards to the configured bridge config.
 */
public class LuckyCatConfigManager implements ILuckyCatJsBridgeConfig {
    private static final String logTag = "LuckyCatConfigManager";

    /**
     * Both stay null until init runs; context holds the application context rather than the
     * application, so it lives as long as the process.
     */
    private Application application;
    private Context context;


    private LuckyCatConfigManager() {}

    /**
     * Holder idiom: the JVM creates the instance when the holder class is first initialised, which
     * happens on the first getInstance call, and class initialisation runs only once even across
     * threads.
     */
    static class InstanceHolder {
        private InstanceHolder() {}

        private static LuckyCatConfigManager instance = new LuckyCatConfigManager();
    }

    public static LuckyCatConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each delegate below is copied once from LuckyCatConfig in init and may be null when the host
     * supplies none; every method that uses one checks it first.
     */
    private ILuckyCatAccountConfig accountConfig;
    private ILuckyCatShareConfig shareConfig;
    private ILuckyCatAppConfig appConfig;
    private ILuckyCatNetworkConfig networkConfig;
    private ILuckyCatEventConfig eventConfig;
    private ILuckyCatUIConfig uiConfig;
    private ILuckyCatADConfig adConfig;
    private ILuckyCatGeckoConfig geckoConfig;
    private ILuckyCatJsBridgeConfig jsBridgeConfig;
    private ILuckyCatQrScanConfig qrScanConfig;
    private ILuckyCatAuthConfig authConfig;
    private ILuckyCatPermissionConfig permissionConfig;
    private ILuckyCatRedDotConfig redDotConfig;
    private ILuckyCatSettingConfig settingConfig;
    private ILuckyCatExtensionConfig extensionConfig;
    /**
     * All three flags are false until init reads them; boe can also change later through setBoe.
     */
    private boolean debug;
    private boolean boe;
    private boolean useOldJsBridge;
    private ILuckyCatWebviewConfig webviewConfig;
    private ILuckyCatImageLoader imageLoader;
    private ILuckyCatCommonAdConfig commonAdConfig;
    private AbsPushCallback pushCallback;
    private ISecDepend secDepend;

    private IRedPacketConfig redPacketConfig;
    private WXAuthConfig wxAuthConfig;

    /**
     * application and context are stored even when config is null. A null config then returns
     * early and keeps whatever delegates an earlier call stored, while a non-null one overwrites
     * every field, including with nulls.
     */
    public void init(Application application, LuckyCatConfig config) {
        this.application = application;
        context = application.getApplicationContext();
        if (config == null) {
            return;
        }
        accountConfig = config.getAccountConfig();
        networkConfig = config.getNetworkConfig();
        appConfig = config.getAppConfig();
        shareConfig = config.getShareConfig();
        uiConfig = config.getUIConfig();
        adConfig = config.getADConfig();
        eventConfig = config.getEventConfig();
        geckoConfig = config.getGeckoConfig();
        jsBridgeConfig = config.getJsBridgeConfig();
        qrScanConfig = config.getQrScanConfig();
        authConfig = config.getAuthConfig();
        permissionConfig = config.getPermissionConfig();
        redDotConfig = config.getRedDotConfig();
        settingConfig = config.getSettingConfig();
        debug = config.isDebug();
        extensionConfig = config.getExtensionConfig();
        // Debug only raises the logger to DEBUG; a false value does not lower a level set
        // elsewhere.
        if (debug) {
            Logger.setLogLevel(Log.DEBUG);
        }

        boe = config.isBoe();
        useOldJsBridge = config.isUseOldJsBridge();
        webviewConfig = config.getWebviewConfig();
        imageLoader = config.getLuckyCatImageLoader();
        commonAdConfig = config.getLuckyCatCommonAdConfig();
        pushCallback = config.getPushCallback();
        secDepend = config.getSecDepend();
        redPacketConfig = config.getRedPacketConfig();
        wxAuthConfig = config.getWXAuthConfig();
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    /**
     * The tag argument is not used; both get overloads end in executeGet.
     */
    public NetResponse get(int tag, String url, Map<String, String> extraInfo) throws Exception {
        return executeGet(url, extraInfo);
    }

    public NetResponse get(int tag, String url) throws Exception {
        return get(tag, url, null);
    }

    /**
     * Passes 0 as the tag and hands the URL over unchanged. Without a network config the shared
     * NetResponse.DEFAULT comes back instead of a request being made.
     */
    public NetResponse executeGet(String url, Map<String, String> extraInfo) throws Exception {
        if (networkConfig != null) {
            return networkConfig.executeGet(0, url, extraInfo);
        }
        return NetResponse.DEFAULT;
    }

    public NetResponse executePost(int tag, String url, JSONObject param, Map<String, String> postHeader) throws Exception {
        if (networkConfig != null) {
            // The URL host is rewritten through UrlUtils.replaceBoeHost using the current boe flag
            // before the request is delegated, so a later setBoe call affects later posts.
            return networkConfig.executePost(tag, UrlUtils.replaceBoeHost(url, isBoe()), param, postHeader);
        }
        return NetResponse.DEFAULT;
    }

    public NetResponse post(int tag, String url, JSONObject param) throws Exception {
        return executePost(tag, url, param, null);
    }

    /**
     * A debug-settings entry "switch_app" that holds Boolean true forces a logged-in result
     * whatever the account config says. The instanceof check keeps the unboxing cast from throwing
     * on a non-Boolean value, and every getDebugSettings call goes to the app config again.
     */
    public boolean isLoggedIn() {
        if (getInstance().getDebugSettings() != null && getInstance().getDebugSettings().containsKey("switch_app")
                && getInstance().getDebugSettings().get("switch_app") instanceof Boolean
                && (boolean) getInstance().getDebugSettings().get("switch_app")) {
            return true;
        }
        // With no account config the user counts as logged out.
        return accountConfig != null ? accountConfig.isLogin() : false;
    }

    public long getUid() {
        // A uid of 0 is returned when no account config exists.
        return accountConfig != null ? accountConfig.getUid() : 0;
    }

    /**
     * The luckycat_login event is reported before anything else, even when no account config
     * exists; in that case the caller's callback is never invoked.
     */
    public void login(Context context, String platform, String eventName, ILoginCallback iLoginCallback) {
        EventReporter2.reportEvent("luckycat_login",
                new kotlin.Pair("enter_from", eventName));
        if (accountConfig != null) {
            // The wrapper calls the caller's callback first (it may be null) and then reports
            // luckycat_login_result with code 0 on success or 1 on failure, both tagged with the
            // same enter_from value.
            accountConfig.login(context, platform, eventName, new ILoginCallback() {
                @Override
                public void loginSuccess() {
                    if (iLoginCallback != null) {
                        iLoginCallback.loginSuccess();
                    }
                    EventReporter2.reportEvent("luckycat_login_result",
                            new kotlin.Pair("enter_from", eventName),
                            new kotlin.Pair("code", 0));
                }

                @Override
                public void loginFailed(int errCode, String errMsg) {
                    if (iLoginCallback != null) {
                        iLoginCallback.loginFailed(errCode, errMsg);
                    }
                    EventReporter2.reportEvent("luckycat_login_result",
                            new kotlin.Pair("enter_from", eventName),
                            new kotlin.Pair("code", 1));
                }
            });
        }
    }

    /**
     * Without an ad config nothing happens at all, not even the events. The caller's callback is
     * used without a null check, so it must be non-null.
     */
    public void startRewardVideoAd(
            Activity activity, String rit, JSONObject jsonObject, String scene,
            IRewardVideoAdCallback iRewardVideoAdCallback
    ) {
        if (adConfig != null) {
            // Report 0 is sent before the ad is requested, so it counts attempts whether or not
            // the ad later succeeds.
            CommonEventSender.reportExcitingVideoAd(0);
            // The same "switch_app" debug flag that forces login state also swaps in a fixed slot
            // id, and that swapped id is what the ad config and the later inspire_ad_open event
            // both receive.
            if (getInstance().getDebugSettings() != null && getInstance().getDebugSettings().containsKey("switch_app")
                    && getInstance().getDebugSettings().get("switch_app") instanceof Boolean
                    && (boolean) getInstance().getDebugSettings().get("switch_app")) {
                Logger.d(logTag, "switch adRit to 950127042");
                rit = "950127042";
            }
            Logger.d(logTag, "startExcitingVideoAdV2, adRit = " + rit);
            // The activity goes in a WeakReference, so the ad config does not hold it strongly
            // while the ad runs.
            adConfig.startExcitingVideoAdV2(new WeakReference<>(activity), rit, jsonObject, new IRewardVideoAdCallback() {
                @Override
                public void onRewardSuccess(@NotNull RewardData rewardData) {
                    // The caller's onRewardSuccess runs first.
                    iRewardVideoAdCallback.onRewardSuccess(rewardData);
                    // The caller is notified before the extra report. Only result code 6 adds
                    // report 4. Fail sdkErrorCode values 90040 and 90041 map to reports 2 and 3,
                    // and other codes add nothing.
                    if (rewardData.getResultCode() == 6) {
                        CommonEventSender.reportExcitingVideoAd(4);
                    }
                }

                @Override
                public void onRewardFail(int code, @NotNull String msg, int sdkErrorCode) {
                    // As on success, the caller is told first and the extra report follows.
                    iRewardVideoAdCallback.onRewardFail(code, msg, sdkErrorCode);
                    if (sdkErrorCode == 90040) {
                        CommonEventSender.reportExcitingVideoAd(2);
                    } else if (sdkErrorCode == 90041) {
                        CommonEventSender.reportExcitingVideoAd(3);
                    }
                }
            });
            // Reported right after the request is handed to the ad config, without waiting for its
            // result, and it carries the slot id after any debug swap.
            EventReporter2.reportEvent("inspire_ad_open",
                    new kotlin.Pair("enter_from", scene),
                    new kotlin.Pair("rit", rit));
        }
    }

    /**
     * Settings decide first: the flag passed is true only when the network type is WIFI. When
     * settings refuse, or no ad config exists, the callback is never called.
     */
    public void preloadRewardVideoAd(Context context, String rit, JSONObject extraParams, IRewardVideoAdCallback callback) {
        if (!SettingsManager.instance.isExcitationAdEnable(NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI)) {
            Logger.d(logTag, "settings disable preload ad");
            return;
        }
        if (adConfig != null) {
            adConfig.loadExcitingVideoAd(context, rit, extraParams, callback);
        }
    }

    /**
     * Null, not an empty map, without an ad config.
     */
    public Map<String, String> getExtraUserData() {
        return adConfig != null ? adConfig.extraUserData() : null;
    }

    /**
     * URLs that UriUtils recognises as this module's own are opened internally through
     * RewardParser and always report true without consulting the app config. Other URLs go to the
     * app config, and the result is false when there is none.
     */
    public boolean openSchema(Context context, String url) {
        if (UriUtils.isLuckyCatUrl(url)) {
            RewardParser.openUrl(context, url, true);
            return true;
        }
        return appConfig != null ? appConfig.openSchema(context, url) : false;
    }

    /**
     * 0 and empty strings are the fallbacks for the app identifiers when no app config exists.
     */
    public int getAppId() {
        return appConfig != null ? appConfig.getAppId() : 0;
    }

    public String getDeviceId() {
        return appConfig != null ? appConfig.getDeviceId() : "";
    }

    public String getInstallId() {
        return appConfig != null ? appConfig.getInstallId() : "";
    }

    /**
     * A null param is replaced by a fresh object; a non-null one is changed in place, so the
     * caller's object gains the key. is_loggedin is 1 or 0 from isLoggedIn, which honours the
     * debug override.
     */
    public void logAppEvent(String eventName, JSONObject param) {
        if (eventConfig != null) {
            if (param == null) {
                param = new JSONObject();
            }
            // A JSONException is only printed, and the event is still sent without the key.
            try {
                param.put("is_loggedin", getInstance().isLoggedIn() ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventConfig.onAppLogEvent(eventName, param);
        }
    }

    /**
     * Log and monitor events are dropped silently when no event config exists.
     */
    public void logALogEvent(int level, String tag, String info, Throwable throwable) {
        if (eventConfig != null) {
            eventConfig.onALogEvent(level, tag, info, throwable);
        }
    }

    public void reportMonitorEvent(MonitorEvent monitorEvent) {
        if (eventConfig != null) {
            eventConfig.onMonitorEvent(monitorEvent);
        }

    }

    /**
     * False without a share config.
     */
    public boolean share(Activity activity, ShareInfo shareInfo) {
        return shareConfig != null ? shareConfig.share(activity, shareInfo) : false;
    }

    /**
     * Fixed values, not read from any config.
     */
    public int getSdkVersionCode() {
        return 30020;
    }

    public String getSdkVersionName() {
        return "3.0.0";
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * 0 means not computed yet; getStatusBarHeight fills it on first use.
     */
    private int statusBarHeight = 0;

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Only a positive height is cached, so a helper result of 0 repeats the lookup on every
        // call. The lookup uses the context from init.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        statusBarHeight = ImmersedStatusBarHelper.getStatusBarHeight(context, false);
        return statusBarHeight;
    }

    /**
     * Steps: the network config adds its common params, the aid query value is forced to match
     * getAppId, and then four fixed params are appended. Example: if common params give
     * "H/p?aid=5" and getAppId is 7, aid is set to 7 and the result continues
     * "&luckycat_version_name=3.0.0&...".
     */
    public String buildUrl(String requestUrl, boolean mainUrl) {
        String url = requestUrl;
        if (networkConfig != null) {
            url = networkConfig.addCommonParams(requestUrl, mainUrl);
        }

        // Any Throwable from parsing or replacing is swallowed and the URL keeps its previous
        // value. aid is rewritten only when it is present and non-empty, so a URL without aid
        // gains none here.
        try {
            Uri uri = Uri.parse(url);
            String aid = uri.getQueryParameter("aid");
            String appId = String.valueOf(getAppId());
            if (!TextUtils.isEmpty(aid) && !aid.equals(appId)) {
                url = UrlUtils.replace(url, "aid", appId);
            }
        } catch (Throwable throwable) {
            //pass
        }

        StringBuilder urlBuilder = new StringBuilder(url);
        // The separator depends on whether the URL already has a query. "H/p" gets "?" and
        // "H/p?a=1" gets "&"; the fixed params are always appended after it.
        if (urlBuilder.toString().indexOf('?') < 0) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }
        // LinkedHashMap keeps insertion order, so the query always reads version name, version
        // code, status bar height, then is_new_user.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("luckycat_version_name", "3.0.0");
        params.put("luckycat_version_code", String.valueOf(300020));
        params.put("status_bar_height", String.valueOf(getStatusBarHeight()));

        // is_new_user comes from LuckyCatAccountManager and is always present as "1" or "0".
        if (LuckyCatAccountManager.getInstance().isNewUser()) {
            params.put("is_new_user", "1");
        } else {
            params.put("is_new_user", "0");
        }

        // The map entries are copied into android.util.Pair values because that is the form
        // UrlUtils.format takes; it encodes them with UTF-8.
        List<android.util.Pair<String, String>> objectParams = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            objectParams.add(new android.util.Pair<String, String>(entry.getKey(), entry.getValue()));
        }
        String query = UrlUtils.format(objectParams, "UTF-8");
        urlBuilder.append(query);
        return urlBuilder.toString();
    }

    /**
     * The network config fills the map first. The three puts after it overwrite any same keys it
     * set, so these values always win. commonParams must be non-null, and unlike buildUrl no
     * is_new_user is added.
     */
    public void putCommonParams(Map<String, String> commonParams, boolean postMethod) {
        if (networkConfig != null) {
            networkConfig.putCommonParams(commonParams, postMethod);
        }
        commonParams.put("status_bar_height", String.valueOf(getInstance().getStatusBarHeight()));
        commonParams.put("luckycat_version_name", "3.0.0");
        commonParams.put("luckycat_version_code", String.valueOf(300020));
    }

    /**
     * A new HashMap is returned each call, filled by copying entries, so callers can change it
     * without touching the network config's own map; it is empty when no headers exist.
     */
    public Map<String, String> getCommonHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (networkConfig != null && networkConfig.getCommonHeaders() != null) {
            headers.putAll(networkConfig.getCommonHeaders());
        }
        return headers;
    }

    /**
     * A missing key reads as false through optBoolean. The error log fires when either the app
     * config or its extra object is null.
     */
    public boolean isWebviewPreloadDisabled() {
        if (appConfig != null && appConfig.getExtraConfig() != null) {
            return appConfig.getExtraConfig().optBoolean("webview_preload_disable");
        } else {
            Log.e(logTag, "WEBVIEW_PRELOAD_DISABLE mAppConfig is null");
        }
        return false;
    }

    public boolean isRedPackageDialogMode() {
        if (appConfig != null && appConfig.getExtraConfig() != null) {
            return appConfig.getExtraConfig().optBoolean("red_package_dialog_mode");
        } else {
            Log.e(logTag, "RED_PACKAGE_DIALOG_MODE mAppConfig is null");
        }
        return false;
    }

    /**
     * A missing key gives "" through optString; the same "" comes back when the config is absent.
     */
    public String getTaskTabUrl() {
        if (appConfig != null && appConfig.getExtraConfig() != null) {
            return appConfig.getExtraConfig().optString("task_tab_url");
        } else {
            Log.e(logTag, "getTaskTabUrl mAppConfig is null");
        }
        return "";
    }

    /**
     * An empty task URL returns "" and skips buildUrl, so no params are ever attached to an empty
     * base.
     */
    public String getTaskTabFullUrl() {
        String url = getTaskTabUrl();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return buildUrl(url, true);
    }

    /**
     * Appended to getApiBaseUrl, so it follows the current host, version and boe flag.
     */
    public String getWeixinAccessTokenUrl() {
        return getApiBaseUrl() + "take_cash/weixin_access_token";
    }

    /**
     * Example: host "H", prefix "P" and version "v1" give "H/P/v1/", which then goes through
     * replaceBoeHost. Without a network config the empty string still passes through
     * replaceBoeHost.
     */
    public String getApiBaseUrl() {
        String result = "";
        if (networkConfig != null) {
            result = networkConfig.getHost() + "/" + networkConfig.getUrlPrefix() + "/" + getUrlRequestVersion() + "/";
        }
        return UrlUtils.replaceBoeHost(result, isBoe());
    }

    /**
     * The version segment defaults to "v1" both when the key is missing and when no config exists.
     */
    public String getUrlRequestVersion() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optString("url_request_version", "v1");
            }
        }
        return "v1";
    }

    /**
     * Unlike the API base, the page base has no version segment: host "H" and page prefix "Q" give
     * "H/Q/".
     */
    public String getPageBaseUrl() {
        String result = "";
        if (networkConfig != null) {
            result = networkConfig.getHost() + "/" + networkConfig.getPageUrlPrefix() + "/";
        }
        return UrlUtils.replaceBoeHost(result, isBoe());
    }

    public String getHost() {
        return networkConfig != null ? networkConfig.getHost() : "";
    }

    /**
     * Every endpoint getter concatenates onto getApiBaseUrl, so each call re-reads host, prefix,
     * version and the boe flag.
     */
    public String getTaskDoneUrl() {
        return getApiBaseUrl() + "task/done/";
    }

    public String getTaskListUrl() {
        return getApiBaseUrl() + "task/list";
    }

    public String getTaskInfoUrl() {
        return getApiBaseUrl() + "task/task_info";
    }

    public String getExcitationCallbackUrl() {
        return getApiBaseUrl() + "callback/excitation";
    }

    public String getUserInfoUrl() {
        return getApiBaseUrl() + "user/info";
    }

    public String getWalletDestroyAlertUrl() {
        return getApiBaseUrl() + "wallet/destroy/alert";
    }

    public String getWalletInnerInfoUrl() {
        return getApiBaseUrl() + "wallet/inner/info";
    }

    public String getReportUrl() {
        return getApiBaseUrl() + "report/common";
    }

    /**
     * A null or empty result from the network config falls back to the original URL, as does a
     * missing config.
     */
    public String filterUrl(Context context, String originalUrl) {
        if (networkConfig != null) {
            String filteredUrl = networkConfig.filterUrlOnUIThread(context, originalUrl);
            if (!TextUtils.isEmpty(filteredUrl)) {
                return filteredUrl;
            }
        }
        return originalUrl;
    }

    public String getWidgetKvsUrl() {
        return getApiBaseUrl() + "widget/kvs";
    }

    public String getMentorNotifyUrl() {
        return getApiBaseUrl() + "popup/mentor_notify";
    }

    public String getPopupUrl() {
        return getApiBaseUrl() + "popup/get";
    }

    public String getWidgetEntryUrl() {
        return getApiBaseUrl() + "widget/entry";
    }

    /**
     * Null from either overload, including when no gecko config exists, tells the WebView to load
     * the resource itself.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (geckoConfig != null) {
            return geckoConfig.shouldInterceptRequest(view, url);
        }
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (geckoConfig != null) {
            return geckoConfig.shouldInterceptRequest(view, request);
        }
        return null;
    }

    public IInviteCodeDialog createInviteCodeDialog(Activity activity) {
        return null;
    }

    public IProfitRemindDialog createProfitRemindDialog(Activity activity) {
        return null;
    }

    public IPopUpInfoDialog createPopUpInfoDialog(Activity activity) {
        return null;
    }

    /**
     * Each of these flags reads one boolean key from the extra JSON and is false when the key, the
     * extra object or the app config is missing.
     */
    public boolean isFissionEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_fission", false);
            }
        }
        return false;
    }

    public boolean isPedometerEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_pedometer", false);
            }
        }
        return false;
    }

    public boolean isRedDotEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_red_dot", false);
            }
        }
        return false;
    }

    public boolean isPopUpDialogEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_pop_up_dialog", false);
            }
        }
        return false;
    }

    public boolean isProfitRemindDialogEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_profit_remind_dialog", false);
            }
        }
        return false;
    }

    public boolean isAutoCheckForeground() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("auto_check_foreground", false);
            }
        }
        return false;
    }

    /**
     * Null, not an empty list, without a network config.
     */
    public List<String> getSafeHostList() {
        if (networkConfig != null) {
            return networkConfig.getSafeHostList();
        }

        return null;
    }

    public boolean isBoe() {
        return boe;
    }

    /**
     * Takes effect on the next executePost and the next base-URL build, since both read the flag
     * each time.
     */
    public void setBoe(boolean boe) {
        this.boe = boe;
    }

    public void startQrScan(Activity activity, IQrScanCallback qrScanCallback) {
        if (qrScanConfig != null) {
            qrScanConfig.startQrScan(activity, qrScanCallback);
        }
    }

    public String getRedPacketDialogDefaultData() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optString("red_packet_dialog_default_data", "");
            }
        }
        return "";
    }

    public void authWechat(IAuthCallback iAuthCallback) {
        if (authConfig != null) {
            authConfig.authWechat(iAuthCallback);
        }
    }

    public void authAlipay(String signedString, IAuthCallback iAuthCallback) {
        if (authConfig != null) {
            authConfig.authAlipay(signedString, iAuthCallback);
        }
    }

    /**
     * Unlike the flags above, this one and the big-red-packet and init-settings flags default to
     * true when unset.
     */
    public boolean isWebviewTimeoutEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_webview_time_out", true);
            }
        }
        return true;
    }

    public boolean isSendBigRedPacketEventEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("send_event_big_red_packet_data", true);
            }
        }
        return true;
    }

    /**
     * Default 10 when unset. Only in debug mode with the "prerender_delay" debug setting true, 10
     * is added: an unset value becomes 20 and a configured 15 becomes 25.
     */
    public int getWebviewTimeOutDuration() {
        int duration = 10;
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                duration = extraConfig.optInt("webview_time_out_duration", 10);
            }
        }
        if (isDebug() && getDebugSettings() != null && getDebugSettings().get("prerender_delay") != null
                && (boolean) getDebugSettings().get("prerender_delay")) {
            return duration + 10;
        }
        return duration;
    }

    /**
     * Defaults to 50 when unset or without config.
     */
    public long getTimerTaskSchedulePeriod() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optLong("timer_task_schedule_period", 50);
            }
        }
        return 50;
    }

    /**
     * Defaults to 20 * 1000 = 20000 when unset or without config.
     */
    public int getTimerTaskOnceTaskTime() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optInt("timer_task_once_task_time", 20 * 1000);
            }
        }
        return 20 * 1000;
    }

    public void updateRedDot(String type, JSONObject redDotMap) {
        if (redDotConfig != null) {
            redDotConfig.updateRedDot(type, redDotMap);
        }
    }

    /**
     * False when no permission config exists, whatever the system state.
     */
    public boolean hasPermission(Context context, String permission) {
        if (permissionConfig != null) {
            return permissionConfig.hasPermission(context, permission);
        }
        return false;
    }

    /**
     * True only when every listed permission is held; checking stops at the first missing one. A
     * null or empty array, or no permission config, gives false.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        if (permissionConfig != null) {
            if (permissions != null && permissions.length > 0) {
                for (String permission : permissions) {
                    if (!permissionConfig.hasPermission(context, permission)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The permission request and result calls only forward; without a permission config the
     * callback is never invoked.
     */
    public void requestPermissions(Activity activity, String[] permissions,
                                   IPermissionsResultCallback callback) {
        if (permissionConfig != null) {
            permissionConfig.requestPermissions(activity, permissions, callback);
        }
    }

    public void requestAllPermissions(
            ITaskTabFragment fragment, String[] permissions, IPermissionsResultCallback callback
    ) {
        if (permissionConfig != null) {
            permissionConfig.requestAllPermissions(fragment, permissions, callback);
        }
    }

    public void onRequestAllPermissionsResult(
            ITaskTabFragment fragment,
            String[] permissions,
            int[] grantResults,
            boolean gotoSettings
    ) {
        if (permissionConfig != null) {
            permissionConfig.onRequestAllPermissionsResult(
                    fragment, permissions, grantResults, gotoSettings);
        }
    }

    public void onRequestPermissionsResult(
            Activity activity,
            String[] permissions,
            int[] grantResults,
            boolean gotoSettings
    ) {
        if (permissionConfig != null) {
            permissionConfig.onRequestPermissionsResult(activity, permissions, grantResults,
                    gotoSettings);
        }
    }

    /**
     * Settings updates are dropped without a setting config, and getSettingConfig may return null.
     */
    public void onSettingUpdate(String response) {
        if (settingConfig != null) {
            settingConfig.onSettingUpdate(response);
        }
    }

    public ILuckyCatSettingConfig getSettingConfig() {
        return settingConfig;
    }

    /**
     * Toasts and image loads are skipped silently without a UI config.
     */
    public void showToast(Context context, String content) {
        if (uiConfig != null) {
            uiConfig.showToast(context, content);
        }
    }

    public void loadImage(String url, ImageView imageView, Drawable defaultDrawable) {
        if (uiConfig != null) {
            uiConfig.loadImage(url, imageView, defaultDrawable);
        }
    }

    public void showLuckyCatToast(Context context, ToastContent toastContent) {
        if (uiConfig != null) {
            uiConfig.showLuckyCatToast(context, toastContent);
        }
    }

    /**
     * Both extension calls are dropped when no extension config exists.
     */
    public void activate(String activeType, int eventFrom) {
        if (extensionConfig != null) {
            extensionConfig.activate(activeType, eventFrom);
        }
    }

    public void syncTime(String serverTime) {
        if (extensionConfig != null) {
            extensionConfig.syncTime(serverTime);
        }
    }

    public boolean isUseOldJsBridge() {
        return useOldJsBridge;
    }

    public boolean isInitSettingsEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_init_settings", true);
            }
        }
        return true;
    }

    /**
     * "" stands in for both ids when no app config exists.
     */
    public String getOaid() {
        if (appConfig != null) {
            return appConfig.getOaid();
        }
        return "";
    }

    public String getAndroidId() {
        if (appConfig != null) {
            return appConfig.getAndroidId();
        }
        return "";
    }

    /**
     * A no-op until a bridge config has been supplied through init.
     */
    @Override
    public void onJsbBroadcast(String eventName, JSONObject param) {
        if (jsBridgeConfig == null) {
            return;
        }
        jsBridgeConfig.onJsbBroadcast(eventName, param);
    }

    public boolean isTTWebviewEnabled() {
        if (webviewConfig != null) {
            return webviewConfig.enableTTwebview();
        }
        return false;
    }

    /**
     * Both the config flag and pool availability are required; short-circuiting means the pool is
     * not asked when the config says no.
     */
    public boolean isPrecreateNeeded() {
        if (webviewConfig != null) {
            return webviewConfig.isNeedPrecreate() && WebViewPrecreatePool.INSTANCE.isWebxAvailable();
        }
        return false;
    }

    /**
     * Never returns null: without a host config a new anonymous implementation, relying on the
     * interface's default methods, is created on each call.
     */
    public ILuckyCatCommonAdConfig getCommonAdConfig() {
        if (commonAdConfig != null) {
            return commonAdConfig;
        }
        return new ILuckyCatCommonAdConfig() {};
    }

    /**
     * Null without an app config; the debug-setting checks above test for null before reading it.
     */
    public Map<String, Object> getDebugSettings() {
        if (appConfig != null) {
            return appConfig.getDebugSettings();
        }
        return null;
    }

    public String getCoinAlias() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optString("luckycat_coin_alias", "");
            }
        }
        return "";
    }

    public String getAbKeyInfo() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optString("ab_key_info");
            }
        }
        return "";
    }

    /**
     * The fallback drawable is used only when no image loader exists; with a loader it is not
     * passed on. view must be non-null in both branches.
     */
    public void loadImageWithFallback(String url, ImageView view, Drawable fallbackDrawable) {
        if (imageLoader != null) {
            imageLoader.loadImage(url, view);
        } else {
            view.setImageDrawable(fallbackDrawable);
        }
    }

    /**
     * Events are dropped silently without a security dependency.
     */
    public void reportSecEvent(String eventData) {
        if (secDepend != null) {
            secDepend.report(eventData);
        }
    }

    /**
     * Both return exactly what init stored, possibly null.
     */
    public IRedPacketConfig getRedPacketConfig() {
        return redPacketConfig;
    }

    public WXAuthConfig getWxAuthConfig() {
        return wxAuthConfig;
    }
}
