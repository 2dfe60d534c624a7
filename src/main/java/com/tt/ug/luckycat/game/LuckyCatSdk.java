/*
 * Acts as the process-wide entry point of the SDK. init wires up configuration, services,
 * settings, page caches, push, red packets and WX auth, then marks the SDK initialized. The work
 * that needs a device id runs once in onDeviceIdUpdate, either straight from init or later from
 * ConfigUpdateManager, and only after init has stored the application. Most business calls hand a
 * request object to TaskExecutor, which answers the caller's callback, while goReward and
 * checkTaskReward route a task by its schema or key to the manager that handles it.
 */
package com.tt.ug.luckycat.game;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.ILuckyCatService;
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ICpmCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetNoticeInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardChangeListener;
import com.bytedance.ug.sdk.luckycat.api.callback.ISdkInitCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskRewardListener;
import com.bytedance.ug.sdk.luckycat.api.callback.ITimerTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig;
import com.bytedance.ug.sdk.luckycat.api.config.WXAuthConfig;
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager;
import com.bytedance.ug.sdk.luckycat.api.reward_video.RewardVideoManager;
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService;
import com.bytedance.ug.sdk.luckycat.api.task.ITimerTask;
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener;
import com.bytedance.ug.sdk.luckycat.impl.LuckyCatServiceImpl;
import com.bytedance.ug.sdk.luckycat.impl.wxauth.ITokenListener;
import com.bytedance.ug.sdk.luckycat.impl.wxauth.ITokenProvider;
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth;
import com.bytedance.ug.sdk.luckycat.utils.ActivityStackUtils;
import com.bytedance.ug.sdk.luckycat.utils.CrashHandler;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class LuckyCatSdk {
    public static String VERSION = "1.1.8.0";

    public static String SHORT_VERSION = "1.1.8";

    public static int VERSION_CODE = 1180;

    /**
     * Set by init; onDeviceIdUpdate treats a non-null value as the sign that init has begun, and
     * scheduleLocalPush reads the package name and label through it.
     */
    private Application application;

    private Context context;

    /**
     * Set only at the very end of init; onDeviceIdUpdate waits only for init to have begun, since
     * init itself calls it when the device id is already known.
     */
    private volatile boolean initialized = false;

    /**
     * Marks that onDeviceIdUpdate has done its one-time work; later calls return at once.
     */
    private volatile boolean deviceIdReady = false;

    /**
     * Called at most once, from onDeviceIdUpdate, and cleared right after; it has to be set before
     * the device id becomes ready for it to be called at all.
     */
    private ISdkInitCallback initCallback;

    /**
     * Notified in registration order by dispatchTaskReward; a listener added twice is called
     * twice.
     */
    private List<ITaskRewardListener> taskRewardListeners = new ArrayList<>();

    private IRewardChangeListener rewardChangeListener;

    /**
     * Single slot shared by onCpmGet and onCpmError.
     */
    private ICpmCallback cpmCallback;

    private static final String TAG = "luckycat";

    private LuckyCatSdk() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization guarantees that creation runs once.
     */
    private static class InstanceHolder {
        private static LuckyCatSdk instance = new LuckyCatSdk();
    }

    public static LuckyCatSdk getInstance() {
        return InstanceHolder.instance;
    }

    public void initApp(Application context) {
        ActivityTracker.getInstance().init(context);
        ServiceManager.getInstance().registerService(ILuckyCatService.class, new LuckyCatServiceImpl());
    }

    /**
     * Order matters: application is stored first so that onDeviceIdUpdate, which initConfig may
     * call right away, sees that init has begun, and the config manager is initialized before
     * initConfig reads the device id from it.
     */
    public void init(Application context, LuckyCatConfig config) {
        this.application = context;
        this.context = context.getApplicationContext();

        // Initialize SettingsManager
        SettingsManager.setAppContext(this.context);

        ActivityStackUtils.init(this.context);

        // Register shutdown receiver
        if (this.context != null) {
            this.context.registerReceiver(new ShutdownReceiver(), new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
        }

        //初始化Config
        LuckyCatConfigManager.getInstance().init(context, config);

        //注册钱包服务
        ServiceManager.getInstance().registerService(IWalletService.class, new WalletService());
        //初始化配置
        initConfig();
        // The settings request runs only when enabled. On success the new JSON goes both to
        // InitSettings and to the config manager; on failure nothing changes, so the JSON loaded
        // from preferences stays in use.
        if (LuckyCatConfigManager.getInstance().isInitSettingsEnabled()) {
            TaskExecutor.execute(new InitSettingRequest(new InitSettingRequest.InitSettingCallback() {
                @Override
                public void onSuccess(String setting) {
                    // If InitSettings does not exist yet, this call creates it with the
                    // application, reading the stored JSON before setSettingsJson replaces it.
                    InitSettings.getInstance(context).setSettingsJson(setting);
                    LuckyCatConfigManager.getInstance().onSettingUpdate(setting);
                }

                @Override
                public void onFailed(int code, String msg) {
                }
            }));
        }

        CrashHandler.INSTANCE.init();

        ActivityTracker.getInstance().init(context);

        WebViewPrecreatePool.INSTANCE.init(context);

        JsBridgeManager.INSTANCE.registerBridgeMethods();

        FloatPendantApi.init(context);

        // Token preloading and the page factory below both use the task tab's full URL as the
        // config reports it.
        TokenHelper.INSTANCE.preload(LuckyCatConfigManager.getInstance().getTaskTabFullUrl());

        //页面缓存，pageType 2 缓存任务页
        ArrayList<Integer> pageCacheWhiteList = new ArrayList<>();
        pageCacheWhiteList.add(2);
        // Only page types in the white list are cached; the factory builds a BrowserPage for type
        // 2 and returns null for any other type.
        PreRenderManager.INSTANCE.init(new PreRenderConfig(pageCacheWhiteList, 1, new PageCacheFactory() {
            @Nullable
            @Override
            public BrowserPage getPage(int pageType) {
                Logger.d(TAG, "provide page cache, pageType = " + pageType);
                switch (pageType) {
                    case 2:
                        return new BrowserPage(LuckyCatConfigManager.getInstance().getTaskTabFullUrl());
                }
                return null;
            }
        }));

        LizardHelper.INSTANCE.initSdk();

        // Same as calling initApp directly on this singleton; it sets up ActivityTracker for the
        // application and registers the host's facade.
        getInstance().initApp(context);
        // These steps run after the facade is registered, and initialized becomes true only if all
        // of them return without throwing.
        initPushCallback(config);
        scheduleLocalPush();
        RedManager.INSTANCE.init();
        initWXAuth();
        initialized = true;
    }

    /**
     * Does nothing without a WX auth config. With one, the app id is set and regToWX is called
     * whether or not a token provider exists; the developer's provider is adapted to the SDK's
     * ITokenProvider by forwarding each method.
     */
    private void initWXAuth() {
        WXAuthConfig wxAuthConfig = LuckyCatConfigManager.getInstance().getWxAuthConfig();
        if (wxAuthConfig != null) {
            final WXAuthConfig.ITokenProvider tokenProvider = wxAuthConfig.getDeveloperTokenProvider();
            final WXAuthConfig.ITokenListener developerTokenListener = wxAuthConfig.getDeveloperTokenListener();
            WXAuth wxAuth = WXAuth.getInstance(LuckyCatConfigManager.getInstance().getContext());
            wxAuth.setAppId(wxAuthConfig.getAppId());

            if (tokenProvider != null) {
                wxAuth.setDeveloperTokenProvider(new ITokenProvider() {
                    @Nullable
                    @Override
                    public String provideAccessToken() {
                        return tokenProvider.provideAccessToken();
                    }

                    @Nullable
                    @Override
                    public String provideRefreshToken() {
                        return tokenProvider.provideRefreshToken();
                    }

                    @Nullable
                    @Override
                    public String provideOpenId() {
                        return tokenProvider.provideOpenId();
                    }
                });

                // The token listener is registered only when a provider is also present, since
                // this check sits inside the provider check.
                if (developerTokenListener != null) {
                    wxAuth.registerDeveloperTokenListener(new ITokenListener() {
                        @Override
                        public void onTokenUpdate(@Nullable String accessToken, @Nullable String refreshToken, @Nullable String openId) {
                            // Each token update is forwarded unchanged to the developer's
                            // listener.
                            developerTokenListener.onTokenUpdate(accessToken, refreshToken, openId);
                        }
                    });
                }
            }
            Logger.i(TAG, "RewardManager: setAppId = " + wxAuthConfig.getAppId());
            wxAuth.regToWX();
        }
    }

    private void initPushCallback(LuckyCatConfig config) {
        LocalPush.INSTANCE.start(config.getPushCallback());
    }

    /**
     * Shows at most one local push per init, after a delay taken from the local push config in
     * SettingsManager. Nothing happens when the feature is off, the config is empty, the JSON
     * cannot be parsed or the package info cannot be read.
     */
    private void scheduleLocalPush() {
        if (!SettingsManager.INSTANCE.getIsLocalPushEnabled()) {
            return;
        }
        String configString = SettingsManager.INSTANCE.getLocalPushConfig();
        if (TextUtils.isEmpty(configString)) {
            return;
        }
        final int pushId;
        final String type;
        int delay;
        final int showTime;
        final long start;
        final long end;
        final String title;
        final String content;
        final String schema;
        final int maxTimes;
        final int pushTimes;
        PackageManager pm;
        PackageInfo pi;
        try {
            // Missing fields take the opt defaults of 0 and the empty string, so a config without
            // end never shows, because end <= now holds below.
            JSONObject config = new JSONObject(configString);
            pushId = config.optInt("push_id");
            type = config.optString("type");
            delay = config.optInt("delay");
            showTime = config.optInt("show_time");
            start = config.optLong("start");
            end = config.optLong("end");
            title = config.optString("title");
            content = config.optString("content");
            schema = config.optString("schema");
            maxTimes = config.optInt("max_times");
            // The show count is kept per push id, and -1 is read when nothing has been stored for
            // this id yet.
            pushTimes = SharePrefHelper.getInstance().getPref("local_push_times_" + pushId, -1);

            String pg = application.getPackageName();
            pm = application.getPackageManager();
            pi = pm.getPackageInfo(pg, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final String appName = pi.applicationInfo.loadLabel(pm).toString();
        // new Handler() binds to the calling thread's Looper, so init has to run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        // delay is in seconds: a config delay of 5 posts the check 5000 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The checks use values read when the push was scheduled; the push is skipped
                // unless an activity is current, now lies strictly between start and end, the
                // stored count is below max_times and no task page is open.
                long now = System.currentTimeMillis();
                if (ActivityTracker.getInstance().getCurrentActivity() == null
                        || start >= now || pushTimes >= maxTimes || end <= now || LuckyCatSession.getTaskPageCount() > 0) {
                    return;
                }
                // Re-reads the current activity on the UI thread and shows the push on it.
                ActivityTracker.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LocalPushManager.INSTANCE.showLocalPush(ActivityTracker.getInstance().getCurrentActivity(),
                                title, content, showTime, new SchemaModel.Builder()
                                        .setUrl(schema)
                                        .setHideBar(true)
                                        .setHideStatusBar(true)
                                        .setNeedEncode(false)
                                        .build(), new LocalPushView.LocalPushListener() {
                                    @Override
                                    public void onShow() {
                                    }

                                    @Override
                                    public void onDismissed(boolean byUser) {

                                    }

                                    @Override
                                    public void onClick() {
                                        // Click and show events both carry the push type and the
                                        // app label read above.
                                        JSONObject clickParams = new JSONObject();
                                        try {
                                            clickParams.put("type", type);
                                            clickParams.put("appName", appName);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_local_push_clicked", clickParams);
                                    }
                                });
                        // Stores the count read at scheduling plus one; with nothing stored
                        // before, -1 becomes 0.
                        SharePrefHelper.getInstance().setPref("local_push_times_" + pushId, ((int) pushTimes + 1));
                        JSONObject params = new JSONObject();
                        try {
                            params.put("type", type);
                            params.put("appName", appName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LuckyCatConfigManager.getInstance().logAppEvent("pangrowth_luckycat_local_push_show", params);
                    }
                });
            }
        }, delay * 1000);
    }

    /**
     * 内部初始化
     */
    private void initConfig() {
        //埋点回调
        CommonEventSender.reportInit(1);

        // Migrates old data, at most once per install, before device id handling starts.
        upgradeHistoryData();

        // An empty id defers completion to ConfigUpdateManager's listener; a known id completes
        // right away on this thread.
        String deviceId = LuckyCatConfigManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            Logger.d(TAG, "onConfigUpdate from ConfigUpdateManager");
            ConfigUpdateManager.getInstance().setListener(new ConfigUpdateManager.ConfigUpdateListener() {
                @Override
                public void onUpdate(String deviceId) {
                    onDeviceIdUpdate(deviceId);
                }
            });
        } else {
            Logger.d(TAG, "onConfigUpdate from self");
            onDeviceIdUpdate(deviceId);
        }
    }

    /**
     * synchronized, so calls from init and from ConfigUpdateManager run one at a time. Does
     * nothing before init has stored the application, for an empty id, or after it has once
     * succeeded; an empty id leaves deviceIdReady false, so a later call with a real id still
     * runs.
     */
    public synchronized void onDeviceIdUpdate(String deviceId) {
        Logger.d("PL", "onDeviceIdUpdate");
        if (application != null) {
            Logger.d("PL", "onDeviceIdUpdate : has init");
            if (deviceIdReady) {
                return;
            }
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }
            deviceIdReady = true;

            DeviceIdManager.getInstance().init();

            // Lifecycle tracking on the application starts only now, once the device id is known.
            ActivityTracker.getInstance().register(application);

            // Cleared after the call so it fires once; a callback set after this point is never
            // called from here.
            if (initCallback != null) {
                initCallback.onSuccess();
                initCallback = null;
            }

            //埋点回调
            CommonEventSender.reportInit(0);
            //刷新缓存事件
            MonitorEventCache.flushCache();
        }
    }

    //============================================业务方法==============================================//

    public void addTaskRewardListener(ITaskRewardListener listener) {
        taskRewardListeners.add(listener);
    }

    public void removeTaskRewardListener(ITaskRewardListener listener) {
        // remove takes out only the first matching entry.
        taskRewardListeners.remove(listener);
    }

    /**
     * Replaces any callback registered before.
     */
    public void registerCpmListener(ICpmCallback cpmCallback) {
        Logger.d(TAG, "registerCpmListener");
        this.cpmCallback = cpmCallback;
    }

    public void unregisterCpmListener () {
        Logger.d(TAG, "unregisterCpmListener");
        this.cpmCallback = null;
    }

    /**
     * Forwards to the registered callback; results arriving while none is registered are dropped.
     */
    public void onCpmGet(int code, JSONObject result) {
        if (this.cpmCallback != null) {
            this.cpmCallback.onCpmGet(code, result);
        }
    }

    public void onCpmError(int code, String msg) {
        if (this.cpmCallback != null) {
            this.cpmCallback.onError(code, msg);
        }
    }

    /**
     * Runs the request on TaskExecutor and returns at once; the answer reaches the caller through
     * the callback passed to the request.
     */
    public void queryCurrentReward(IGetRewardOneTimeCallback callback) {
        Logger.d(TAG, "queryCurrentReward");
        TaskExecutor.execute(new GetCurrentRewardRequest(callback));
    }

    public void queryNoticeInfo(IGetNoticeInfoCallback callback) {
        Logger.d(TAG, "queryNoticeInfo");
        TaskExecutor.execute(new GetNoticeInfoRequest(callback));
    }

    /**
     * 分发Task奖励通知
     */
    public void dispatchTaskReward(TaskReward taskReward) {
        // Calls each listener in registration order on the calling thread.
        for (ITaskRewardListener taskRewardListener : taskRewardListeners) {
            taskRewardListener.onTaskReward(taskReward);
        }
    }

    public void releaseActivity() {
        ActivityTracker.getInstance().release();
    }

    /**
     * Each call returns a new fragment; nothing here caches it.
     */
    public ITaskTabFragment createTaskTabFragment() {
        return new TaskTabFragment();
    }

    public ITimerTask createTimerTask(ITimerTaskCallback callback) {
        return new TaskTimer(callback);
    }

    //============================================HOST APP BRIDGE=======================================//
    public boolean isLuckyCatUrl(String url) {
        return UriUtils.isLuckyCatUrl(url);
    }

    /**
     * 处理 url 跳转
     */
    public boolean openUrl(Context context, String url) {
        // RewardParser decides whether the URL was handled, and its result is returned as is.
        return RewardParser.openUrl(context, url);
    }

    /**
     * openUrl(context, schema.toSchema)
     */
    public boolean openSchema(Context context, SchemaModel schemaModel) {
        // A null model returns false without opening anything; otherwise the schema is built
        // against the page base URL and the task tab URL and opened like any other URL.
        if (schemaModel != null) {
            return openUrl(context, UrlUtils.toSchema(schemaModel,
                    LuckyCatConfigManager.getInstance().getPageBaseUrl(),
                    LuckyCatConfigManager.getInstance().getTaskTabUrl()));
        }
        return false;
    }

    //===================================业务接口==========================================================//
    public void checkTaskReward(String taskKey, ICheckRewardCallback callback) {
        // taskKey must not be null, since switching on a null String throws NullPointerException.
        // The exact keys sign_in, meal and treasure are matched first; other keys go by substring,
        // so "a_custom_task_excitation_b" reaches the reward video manager, and anything else
        // fails with code -1.
        Logger.d("PL", "checkTaskReward taskKey: " + taskKey);
        switch (taskKey) {
            case "sign_in":
                SigninHelper.INSTANCE.checkSigninStatus((hasSignin, intentParams) -> {
                    String schema = "intent://get_reward?task_key="
                            + taskKey + intentParams;
                    callback.onSuccess(new CheckRewardResult(taskKey,
                            hasSignin ? 0 : 1, schema, null));
                    return Unit.INSTANCE;
                });
                break;
            case "meal":
                TaskRewardChecker.INSTANCE.checkReward(taskKey, callback);
                break;
            case "treasure":
                TreasureManager.INSTANCE.checkRewardTreasure(taskKey, callback);
                break;
            default:
                if (taskKey.contains("custom_task_excitation")) {
                    RewardVideoManager.INSTANCE.checkRewardVideo(taskKey, callback);
                } else if (taskKey.contains("crosszone_zlink")) {
                    CrossZoneZlinkManager.INSTANCE.checkReward(taskKey, callback);
                } else {
                    Logger.e("PL", "checkTaskReward taskKey cannot meet the requirement, please retry");
                    callback.onFail(-1, "inva taskKey cannot meet the requirement, please retry");
                }
                break;
        }
    }

    public void goReward(Context context, SchemaModel schemaModel, IGoRewardCallback callback) {
        if (schemaModel != null) {
            String schema = UrlUtils.toSchema(schemaModel,
                    LuckyCatConfigManager.getInstance().getPageBaseUrl(),
                    LuckyCatConfigManager.getInstance().getTaskTabUrl());
            if (UriUtils.isLuckyCatUrl(schema) || UriUtils.isHttpUrl(schema)) {
                openRewardUrl(context, schema, callback);
            } else if (UriUtils.isIntentUrl(schema)) {
                handleRewardIntent(context, schema, callback);
            }
        }

    }

    //打开 LuckyCat 或 Http 页面
    private void openRewardUrl(Context context, String url, IGoRewardCallback callback) {
        // The callback gets success only once the page reports its view exposed, with null as the
        // first argument.
        RewardParser.openPage(context, url, new IViewExposedListener() {
            @Override
            public void onExpose(@NotNull IExposeView exposeView) {
                callback.onSuccess(null, exposeView);
            }
        });

        // Reported right after the page is requested, without waiting for exposure.
        EventReporter2.reportEvent(
                "do_task_api",
                new Pair<>("schema", url));
    }

    //处理 intent:// 形式的任务
    private void handleRewardIntent(Context context, String url, IGoRewardCallback callback) {
        Uri uri = Uri.parse(url);
        String taskKey = uri.getQueryParameter("task_key");
        // Routes by host: get_reward handles only the sign_in and treasure keys,
        // start_reward_video adds rit_id, and crosszone_zlink adds task_url and completed. Other
        // hosts and keys leave the callback uncalled.
        switch (uri.getHost()) {
            case "get_reward":
                if (taskKey == null || taskKey.isEmpty()) {
                    break;
                }
                if (taskKey.equals("sign_in")) {
                    SigninHelper.INSTANCE.fetchSigninDetail(context, callback);
                    break;
                }
                if (taskKey.equals("treasure")) {
                    TreasureManager.INSTANCE.goRewardTreasure(context, url, callback);
                    break;
                }
                break;
            case "start_reward_video":
                String ritId = uri.getQueryParameter("rit_id");
                RewardVideoManager.INSTANCE.startRewardVideo(context, taskKey, ritId, callback);
                break;
            case "crosszone_zlink":
                String taskUrl = uri.getQueryParameter("task_url");
                // completed is false when the parameter is absent; "completed=true" gives true.
                boolean completed = uri.getBooleanQueryParameter("completed", false);
                CrossZoneZlinkManager.INSTANCE.goReward(context, taskKey, taskUrl, completed, callback);
                break;
        }
        // Reported for any non-empty task_key, even when no branch above handled it.
        if(!TextUtils.isEmpty(taskKey)) {
            EventReporter2.reportEvent(
                    "do_task_api",
                    new Pair<>("task_name", taskKey));
        }
    }

    public void onAccountRefresh(boolean isLogin) {
        if (LuckyCatConfigManager.getInstance().isRedDotEnabled()) {
            // Time sync runs only when red dot is enabled, tagged with the caller's name.
            NetworkTimeSync.getInstance().requestSync("onAccountRefresh");
        }
    }

    /**
     * 处理老版本升级数据
     */
    private void upgradeHistoryData() {
        // The flag is set only after upgrade returns, so if the upgrade throws the flag stays
        // false and the next init tries again.
        boolean hadUpgrade = SharePrefHelper.getInstance().getPref("key_had_upgrade_history_data", false);
        if (hadUpgrade) {
            return;
        }
        HistoryDataUpgrader.getInstance().upgrade();
        //升级数据成功后，标记已处理
        SharePrefHelper.getInstance().setPref("key_had_upgrade_history_data", true);
    }

    /**
     * Get reward from the give task
     * @param taskKey task key
     * @param extra extra parameter
     * @param callback data callback
     */
    public void getReward(String taskKey, JSONObject extra, IGetRewardCallback callback) {
        // Runs on TaskExecutor; the request answers the callback.
        TaskExecutor.execute(new GetRewardRequest2(taskKey, extra, callback));
    }

    /** Get reward and display Toast
     * @param taskKey task key
     * @param extra extra parameter
     * @param showToast show toast for rewarding or failure
     * @param repeat is repeat or not
     * @param params additional parameters
     * @param callback data callback
     */
    public void getRewardWithToast(String taskKey, JSONObject extra, boolean showToast, boolean repeat, Map<String, String> params, IGetRewardCallback callback) {
        // The wrapper shows a toast first, only when showToast is set, and then always forwards
        // the same arguments to the caller's callback.
        IGetRewardCallback wrapper = new IGetRewardCallback() {
            @Override
            public void onSuccess(JSONObject reward) {
                if (showToast) {
                    // A reward without parsable toast content shows no toast but still reaches
                    // onSuccess.
                    ToastContent toastContent = RewardParser.parseToastContent(reward);
                    Application context = LuckyCatConfigManager.getInstance().getApplication();
                    if (toastContent != null) {
                        LuckyCatConfigManager.getInstance().showLuckyCatToast(context, toastContent);
                    }
                }

                callback.onSuccess(reward);
            }

            @Override
            public void onFailed(int errorCode, String errorTips) {
                if (showToast) {
                    Application context = LuckyCatConfigManager.getInstance().getApplication();
                    // On failure the toast text is errorTips exactly as received.
                    LuckyCatConfigManager.getInstance().showToast(context, errorTips);
                }
                callback.onFailed(errorCode, errorTips);
            }
        };
        // repeat and params are passed to GetTaskRewardRequest unchanged.
        TaskExecutor.execute(new GetTaskRewardRequest(taskKey, extra, repeat, params, wrapper));
    }

    public void requestNetwork(String polarisShowUrlKey, IRequestNetworkCallback callback) {
        TaskExecutor.execute(new GetPolarisPageRequest(polarisShowUrlKey, callback));
    }

    public boolean isSdkEnabled() {
        return LuckyCatConfigManager.getInstance().isBoe();
    }

    //==============================================  对外提供能力 ==============================================//
    /**
     * 返回当前是否已经初始化
     *
     * @return true for initialized
     */
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Set SDK init callback
     *
     * @param callback init callback
     */
    public void setInitCallback(ISdkInitCallback callback) {
        this.initCallback = callback;
    }

    /**
     * 查询用户信息
     */
    public void queryUserInfo(IGetUserInfoCallback callback) {
        TaskExecutor.execute(new GetUserInfoRequest(callback));
    }

    /**
     * @param url 请求链接
     * @param callback 回调
     */
    public void postNetworkRequest(String url, IRequestNetworkCallback callback) {
        TaskExecutor.execute(new UrlDataRequest(url, callback));
    }
    /**
     * @param url 请求链接
     * @param callback 回调
     */
    public void requestNetwork(String url, IRequestNetworkCallback callback, boolean fromPangrowth) {
        // Same UrlDataRequest as postNetworkRequest, with fromPangrowth passed through.
        TaskExecutor.execute(new UrlDataRequest(url, callback, fromPangrowth));
    }

    /**
     * 以json形式传递参数
     */
    public void postJsonRequest(String url, JSONObject params, IRequestNetworkCallback callback) {
        TaskExecutor.execute(new PostJsonRequest(url, params, callback));
    }

    /**
     * 以json形式传递参数
     */
    public void postJsonRequest(String url, JSONObject params, IRequestNetworkCallback callback, boolean fromPangrowth) {
        // Same PostJsonRequest as the overload above, with fromPangrowth passed through.
        TaskExecutor.execute(new PostJsonRequest(url, params, callback, fromPangrowth));
    }

    public boolean isReady() {
        // Reports the same flag as isInitialized.
        return initialized;
    }
}
