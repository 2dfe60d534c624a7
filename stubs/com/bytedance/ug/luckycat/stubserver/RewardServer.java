// Stand-in for the reward server, written for this project: a game-like server that answers the SDK's
// requests from a small in-memory state. It is NOT the real server and was not rebuilt from it; paths
// and fields are the ones the SDK's own request and parse code uses.
//
// The JDK's HttpServer on a free loopback port: new RewardServer().start(), then baseUrl()
// ("http://127.0.0.1:<port>"), stop(). A host points its ILuckyCatNetworkConfig at it with
// getHost() = baseUrl(), getUrlPrefix() = API_PREFIX, getPageUrlPrefix() = PAGE_PREFIX, and its
// extra config's task_tab_url = taskPageUrl(). Any URL prefix works: an API path is what follows the
// first "/v<n>/" of the path (url_request_version), and a page is any path holding "/page/".
//
// Envelope: every JSON answer carries {err_no, err_tips, code, message, data}. The SDK reads
// err_no/err_tips on the API and /luckycat/open paths, code ("RC" + 4 digits, "RC0000" = success)
// and message on /reward/customer paths; take_cash is read both ways. Refusals (HTTP 200):
// 10009 already done/taken, 10010 not ready yet, 10011 balance too low, 10012 bad request,
// 10013 daily limit reached, 10014 not authorized. Bodies are JSON (or form-encoded).
//
// Paths:
//   /reward/customer/tasks/detail            GET task_keys=a,b or POST {task_keys:[..]}: sign_in,
//                                            newbie_redpack, timer_redpack
//   /reward/customer/task/get_reward         POST task_key: sign_in (once a day; ad_rit doubles it),
//                                            newbie_redpack (once), timer_redpack (daily limit),
//                                            any other key = a rewarded-video task (daily limit)
//   /reward/customer/popup/list              the new-user red packet popup while it is not taken
//   /reward/customer/take_cash/take_cash     withdraw: 14 WeChat (a token from weixin_access_token),
//                                            3 Alipay (the bound account); refused over the balance
//   {api} = <host>/<prefix>/v<n>/ (the /luckycat/open/v1/ paths are the same family):
//   user/info, task/list, task/task_info (rit), callback/excitation (rit, custom_reward_type,
//   return_value = encoded cpm), wallet/inner/info, wallet/destroy/alert, widget/entry (server time,
//   treasure times), widget/kvs (init settings), widget/process_bar, report/common,
//   take_cash/weixin_access_token, callback/binding, custom/query_progress, custom/report_progress,
//   custom/get_reward, message/list?scene=, message/read, h5_resource/query_list (and the zip it
//   lists, h5_resource/package/js/<version>.zip), task/detail (zlink), task/meal/page,
//   task/treasure_detail, take_cash/alipay_query_account, take_cash/alipay_oauth_info,
//   take_cash/bind_alipay_oauth_account, popup/mentor_notify (the friend page; next_ts: tomorrow),
//   popup/get (the popup of key: it leads to the task page),
//   task/done/<key>: treasure_task (not before next_time; moves it on), meal (once per meal window),
//   read (a reading round), common (task_key: a zlink task once, else a reading round of that scene),
//   ad (task_key: a rewarded video), any other key (a daily task, once a day)
//   .../page/<name>                          the HTML task page (is_preload=1 adds the preload marker)
//   /feoffline/open_fission_falcon_iso/luckycat/resource/js/task.js   the page's script (also the
//                                            one file of the offline package)
//
// State (one user, see State): coins and cash (cents), sign-in streak and last day, treasure
// next_time, reading rounds, daily tasks and once-only tasks done, rewarded videos per key, red
// packet taken, timer red packets, meals taken, custom task progress, messages read, WeChat tokens,
// the bound Alipay account, reports, ad slot ids, and whether the offline package is listed.
// Days roll over on the clock given to the constructor.
package com.bytedance.ug.luckycat.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tt.ug.luckycat.game.HashUtils;
import com.tt.ug.luckycat.game.StringCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RewardServer {

    /** A host's getUrlPrefix(): with url_request_version v1 the API base is /luckycat/open/v1/. */
    public static final String API_PREFIX = "luckycat/open";
    /** A host's getPageUrlPrefix(): the task page is then <host>/luckycat/open_fission_falcon/page/task. */
    public static final String PAGE_PREFIX = "luckycat/open_fission_falcon";

    private static final String CUSTOMER = "/reward/customer/";
    private static final String RESOURCE_PREFIX = "/feoffline/open_fission_falcon_iso/luckycat/resource";
    private static final String PACKAGE_PATH = "/" + API_PREFIX + "/v1/h5_resource/package/js/";
    private static final Pattern API_PATH = Pattern.compile("/v\\d+/");
    private static final String GOLD = "gold";
    private static final String RMB = "rmb";
    private static final String POPUP_KEY = "newbie_redpack_popup";
    private static final Set<String> MESSAGE_KEYS =
            new HashSet<>(Arrays.asList("signinPush", "task", "redpackPush", "withdrawPush", POPUP_KEY));
    private static final Set<String> KEYED_PATHS = new HashSet<>(Arrays.asList("task/task_info", "callback/excitation",
            "custom/query_progress", "custom/report_progress", "custom/get_reward", "task/detail", "task/done/common",
            "task/done/ad"));
    private static final int[] CUSTOM_STEPS = {1, 3, 5};
    private static final String[] MEALS = {"breakfast", "lunch", "dinner", "supper"};
    private static final int[][] MEAL_HOURS = {{5, 9}, {11, 14}, {17, 20}, {21, 24}};
    private static final int RITS_FROM = 900_000_001;

    private static final int OK = 0;
    private static final int ALREADY_DONE = 10009;
    private static final int NOT_READY = 10010;
    private static final int BALANCE_LOW = 10011;
    private static final int BAD_REQUEST = 10012;
    private static final int LIMIT_REACHED = 10013;
    private static final int NOT_AUTHORIZED = 10014;

    /** The page's script: the bridge call of stubs/.../JsBridge.kt's header, and the page's actions. */
    private static final String TASK_JS = """
            (function () {
              var callbacks = {}, seq = 0;
              window.ByteBridge = window.ByteBridge || {};
              window.ByteBridge._handleMessageFromNative = function (msg) {
                var cb = msg.__msg_type === 'callback' && callbacks[msg.__callback_id];
                if (cb) { delete callbacks[msg.__callback_id]; cb(msg.__params); }
              };
              function call(func, params, cb) {
                var id = 'cb_' + (++seq);
                if (cb) { callbacks[id] = cb; }
                window.ByteBridgeNative.call(JSON.stringify(
                    {__msg_type: 'call', func: func, params: params || {}, __callback_id: id}));
              }
              function post(path, body, done) {
                fetch(path, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)})
                  .then(function (r) { return r.json(); })
                  .then(function (r) { call('luckycatToast', {text: r.message}); if (done) { done(r); } });
              }
              window.luckycatTask = {
                signIn: function () {
                  post('/reward/customer/task/get_reward', {task_key: 'sign_in'}, function () {
                    call('signIn', {}); location.reload();
                  });
                },
                openTreasure: function () {
                  post('/luckycat/open/v1/task/done/treasure_task', {}, function () { location.reload(); });
                },
                redPacket: function () { call('luckycatShowRedPacket', {}); }
              };
              window.addEventListener('load', function () {
                call('luckycatWebPageReady', {is_ready: true, data: {fcp: Math.round(performance.now())}});
              });
            })();
            """;

    private final Clock clock;
    private final State state;
    private final byte[] packageZip = buildPackage();
    private HttpServer server;
    private volatile String baseUrl;

    public RewardServer() {
        this(Clock.systemDefaultZone());
    }

    /** With a clock a test can move on (treasure next_time, day roll-over). */
    public RewardServer(Clock clock) {
        this.clock = clock;
        this.state = new State(clock);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        baseUrl = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + address.getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>" once started. */
    public String baseUrl() {
        return baseUrl;
    }

    public String taskPageUrl() {
        return baseUrl() + "/" + PAGE_PREFIX + "/page/task";
    }

    /** The live state; read or change it inside synchronized (state). */
    public State state() {
        return state;
    }

    /** One user's game state. Amounts: coins, and cash in cents. */
    public static final class State {
        public int coins;
        public int cash;
        public int coinsToday;
        public LocalDate lastEarnDay;
        public LocalDate day;
        public final String inviteCode;
        // sign-in: a streak over a 7-day reward cycle; task_strategy.type when set (0 dialog, 1 ad-gated)
        public final int[] signInRewards = {10, 20, 30, 40, 50, 60, 100};
        public LocalDate lastSignIn;
        public int signInStreak;
        public Integer signInStrategy;
        // treasure box (epoch seconds)
        public long treasureNextTime;
        public int treasureInterval = 600;
        public int treasureReward = 50;
        // reading rounds (float pendant, scene tasks)
        public int readRounds;
        public int readLimit = 10;
        public int readSeconds = 30;
        public int readReward = 5;
        public int eggEvery = 5;
        public boolean everRead;
        // tasks: daily ones done today, once-only ones (zlink) done ever
        public final Set<String> doneToday = new HashSet<>();
        public final Set<String> doneOnce = new HashSet<>();
        public int taskReward = 20;
        public int zlinkReward = 100;
        public int mealReward = 30;
        public final Set<String> mealsTaken = new HashSet<>();
        // rewarded videos: coins = cpm / 10
        public int adCpm = 1200;
        public int adDailyLimit = 10;
        public final Map<String, Integer> adCounts = new HashMap<>();
        public final Map<String, Integer> rits = new LinkedHashMap<>();
        // red packets (cash)
        public boolean redPacketTaken;
        public boolean redPacketLoginFirst;
        public int redPacketCash = 100;
        public int timerTimes;
        public int timerLimit = 5;
        public int timerInterval = 30;
        public int timerCash = 10;
        // custom tasks and messages
        public final Map<String, CustomTask> customTasks = new LinkedHashMap<>();
        public int customStepReward = 10;
        public final Map<String, LocalDate> readMessages = new HashMap<>();
        public int pushDelay = 3;
        public int pushShowTime = 5;
        // withdraw and accounts
        public final int[] withdrawOptions = {30, 100, 500};
        public int withdrawals;
        public final Map<String, String> wxTokens = new HashMap<>();
        public String alipayAppId = "2021000000000001";
        public String alipayPid = "2088000000000001";
        public String alipayAccount;
        public String alipayNick;
        public int alipayAuths;
        public boolean accountBound;
        // settings (widget/kvs), reports, offline resources
        public final Map<String, String> settings = new HashMap<>();
        public final Map<String, Integer> reports = new HashMap<>();
        public boolean offlinePackage = true;

        State(Clock clock) {
            day = LocalDate.now(clock);
            treasureNextTime = clock.millis() / 1000;
            inviteCode = Long.toString(100_000_000L + clock.millis() % 2_000_000_000L, 36).toUpperCase();
            settings.put("next_req_interval", "3600");
            settings.put("req_frequency_control_switch", "1");
            settings.put("max_get_inv_code_t", "3");
        }

        /** Daily counters start again on a new day. */
        void rollTo(LocalDate today) {
            if (!today.equals(day)) {
                day = today;
                coinsToday = 0;
                readRounds = 0;
                timerTimes = 0;
                doneToday.clear();
                mealsTaken.clear();
                adCounts.clear();
            }
        }
    }

    /** A custom task: progress over the steps CUSTOM_STEPS; step status 0 not reached, 1 ready, 2 taken. */
    public static final class CustomTask {
        public int progress;
        public String rewardType = GOLD;
        public final int[] status = new int[CUSTOM_STEPS.length];
        public final int[] amount = new int[CUSTOM_STEPS.length];
    }

    private record Answer(int status, String type, byte[] body) {
    }

    private static final class Request {
        final String path;
        final Map<String, String> query;
        final JSONObject body;

        Request(String path, Map<String, String> query, JSONObject body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A body field, else a query parameter, else "". */
        String param(String name) {
            String value = body.optString(name, "");
            return value.isEmpty() ? query.getOrDefault(name, "") : value;
        }
    }

    /**
     * No request header, cookie or signature is read here, so every caller acts as the one user in
     * State; the real server keeps an account per user.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject(parseQuery(text));
            Request request = new Request(exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), body);
            synchronized (state) {
                state.rollTo(LocalDate.now(clock));
                answer = route(request);
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type());
        exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private Answer route(Request r) throws Exception {
        String path = r.path;
        if (path.startsWith(CUSTOMER)) {
            return customer(r, path.substring(CUSTOMER.length()));
        }
        if (path.equals(RESOURCE_PREFIX + "/js/task.js")) {
            return new Answer(200, "application/javascript; charset=utf-8", TASK_JS.getBytes(StandardCharsets.UTF_8));
        }
        if (path.contains("/page/")) {
            return page(r);
        }
        Matcher api = API_PATH.matcher(path);
        if (api.find()) {
            return api(r, path.substring(api.end()));
        }
        return notFound(path);
    }

    // ---- /reward/customer/...

    private Answer customer(Request r, String rel) throws Exception {
        switch (rel) {
            case "tasks/detail":
                return taskDetail(r);
            case "task/get_reward":
                switch (r.param("task_key")) {
                    case "sign_in":
                        return signIn(r);
                    case "newbie_redpack":
                        return takeRedPacket();
                    case "timer_redpack":
                        return takeTimerRedPacket();
                    case "":
                        return fail(BAD_REQUEST, "task_key missing");
                    default:
                        return adReward(r.param("task_key"), r);
                }
            case "popup/list":
                return ok(obj("popup_list", popupList()));
            case "take_cash/take_cash":
                return takeCash(r);
            default:
                return notFound(r.path);
        }
    }

    private Answer taskDetail(Request r) throws Exception {
        List<String> keys = new ArrayList<>();
        JSONArray keyArray = r.body.optJSONArray("task_keys");
        if (keyArray != null) {
            for (int i = 0; i < keyArray.length(); i++) {
                keys.add(keyArray.optString(i));
            }
        } else if (!r.param("task_keys").isEmpty()) {
            keys.addAll(Arrays.asList(r.param("task_keys").split(",")));
        }
        JSONArray tasks = new JSONArray();
        for (String key : keys) {
            switch (key) {
                case "sign_in":
                    JSONObject extra = obj("sign_in_detail", signInDetail(), "task_done_popup", signInPopup());
                    if (state.signInStrategy != null) {
                        extra.put("task_strategy", signInStrategy());
                    }
                    tasks.put(obj("task_key", key, "server_extra", extra));
                    break;
                case "newbie_redpack":
                    tasks.put(obj("task_key", key, "server_extra", redPacketInfo()));
                    break;
                case "timer_redpack":
                    int left = state.timerLimit - state.timerTimes;
                    tasks.put(obj("task_key", key,
                            "task_play_conf", obj("rit_conf", ritConf(key)),
                            "server_extra", obj("interval", state.timerInterval, "action_times", state.timerLimit,
                                    "times", state.timerTimes),
                            "task_show_conf", obj("bubble_desc", left + " red packets left today"),
                            "reward", obj("amount", state.timerCash)));
                    break;
                default:
                    break;
            }
        }
        return ok(obj("tasks", tasks));
    }

    private boolean signedToday() {
        return state.day.equals(state.lastSignIn);
    }

    /** The streak day that today counts as (signed in today, or the one signing in today gives). */
    private int signInDay() {
        boolean continuing = state.lastSignIn != null && state.lastSignIn.plusDays(1).equals(state.day);
        int streak = signedToday() ? state.signInStreak : continuing ? state.signInStreak + 1 : 1;
        return (streak - 1) % state.signInRewards.length + 1;
    }

    private JSONObject signInDetail() throws JSONException {
        JSONArray rewards = new JSONArray();
        for (int amount : state.signInRewards) {
            rewards.put(obj("reward_amount", amount, "reward_type", GOLD));
        }
        return obj("today_day", signInDay(), "is_today_completed", signedToday(), "day_rewards", rewards);
    }

    private JSONObject signInPopup() throws JSONException {
        int day = signInDay();
        int adCoins = state.adCpm / 10;
        return obj("ad_task_key", "sign_in_ad", "rit_conf", ritConf("sign_in_ad"), "reward_type", GOLD,
                "amount", adCoins, "display_btn", "Watch a video for +" + adCoins,
                "display_title_first", "Day " + day,
                "display_title_second", "+" + state.signInRewards[day - 1] + " coins",
                "display_title_third", "Tomorrow +" + state.signInRewards[day % state.signInRewards.length] + " coins");
    }

    /** The strategy dialog's texts: a video on the sign_in_ad slot doubles today's coins (see signIn). */
    private JSONObject signInStrategy() throws JSONException {
        int coins = state.signInRewards[signInDay() - 1];
        return obj("type", state.signInStrategy, "ad_task_key", "sign_in_ad", "rit_conf", ritConf("sign_in_ad"),
                "reward_type", GOLD, "amount", 2 * coins, "display_top", "Day " + signInDay() + " sign-in",
                "display_middle", "Watch a video to double today's coins",
                "display_btn", "Watch a video for +" + 2 * coins, "display_bottom", "Just sign in for +" + coins);
    }

    private Answer signIn(Request r) throws Exception {
        if (signedToday()) {
            return fail(ALREADY_DONE, "already signed in today");
        }
        int day = signInDay();
        boolean continuing = state.lastSignIn != null && state.lastSignIn.plusDays(1).equals(state.day);
        state.signInStreak = continuing ? state.signInStreak + 1 : 1;
        state.lastSignIn = state.day;
        int amount = state.signInRewards[day - 1] * (r.param("ad_rit").isEmpty() ? 1 : 2);
        credit(GOLD, amount);
        return ok(reward("sign_in", GOLD, amount)
                .put("sign_in_detail", signInDetail()).put("task_done_popup", signInPopup()));
    }

    private JSONObject redPacketInfo() throws JSONException {
        String amount = yuan(state.redPacketCash);
        // pop.amount in whole yuan, as the SDK reads it
        return obj("is_pop", !state.redPacketTaken && !isRead(POPUP_KEY),
                "is_post_login", !state.redPacketLoginFirst, "is_retain", !state.redPacketTaken,
                "retain_tag", "Your " + amount + " yuan is waiting", "key", POPUP_KEY,
                "pop", obj("amount", state.redPacketCash / 100, "display_title", "New user red packet",
                        "display_unit", "yuan",
                        "display_tag", "Withdraw from " + yuan(state.withdrawOptions[0]) + " yuan"));
    }

    private JSONArray popupList() throws JSONException {
        JSONArray list = new JSONArray();
        if (!state.redPacketTaken) {
            JSONObject info = redPacketInfo().put("toast_text", yuan(state.redPacketCash) + " yuan added to your cash");
            list.put(obj("type", "newUserRedpack", "info", info.toString()));
        }
        return list;
    }

    private Answer takeRedPacket() throws Exception {
        if (state.redPacketTaken) {
            return fail(ALREADY_DONE, "red packet already taken");
        }
        state.redPacketTaken = true;
        credit(RMB, state.redPacketCash);
        int adCoins = state.adCpm / 10;
        boolean canWithdraw = state.cash >= state.withdrawOptions[0];
        JSONArray takeCashList = new JSONArray();
        for (int option : state.withdrawOptions) {
            takeCashList.put(obj("task_key", "take_cash_" + option, "cash_amount", option));
        }
        return ok(reward("newbie_redpack", RMB, state.redPacketCash)
                .put("reward", obj("type", RMB, "amount", state.redPacketCash))
                .put("task_done_popup", obj("amount", adCoins, "rit_conf", ritConf("newbie_redpack_ad"),
                        "ad_task_key", "newbie_redpack_ad", "display_btn", "Watch a video for +" + adCoins,
                        "display_tag", "Bonus", "display_title_first", yuan(state.redPacketCash) + " yuan",
                        "display_title_second", "Cash " + yuan(state.cash) + " yuan"))
                // take_cash_type 1: withdraw at once; 3: the plain or video button
                .put("redpack", obj("withdraw", obj(
                                "display_title", canWithdraw ? "Withdraw " + yuan(state.cash) + " yuan" : "",
                                "display_btn", "Withdraw", "rit_conf", ritConf("take_cash_ad")),
                        "take_cash_list", takeCashList, "take_cash_type", canWithdraw ? 1 : 3)));
    }

    private Answer takeTimerRedPacket() throws Exception {
        if (state.timerTimes >= state.timerLimit) {
            return fail(LIMIT_REACHED, "no timer red packets left today");
        }
        state.timerTimes++;
        credit(RMB, state.timerCash);
        return ok(reward("timer_redpack", RMB, state.timerCash)
                .put("reward", obj("amount", state.timerCash))
                .put("timer_redpack", obj("action_times", state.timerLimit, "times", state.timerTimes,
                        "interval", state.timerInterval))
                .put("reward_data_list", walletList()));
    }

    private Answer adReward(String key, Request r) throws Exception {
        int count = state.adCounts.getOrDefault(key, 0);
        if (count >= state.adDailyLimit) {
            return fail(LIMIT_REACHED, "no more videos for " + key + " today");
        }
        state.adCounts.put(key, count + 1);
        int amount = state.adCpm / 10;
        credit(GOLD, amount);
        return ok(reward(key, GOLD, amount)
                .put("return_value", StringCodec.encode(String.valueOf(state.adCpm), StringCodec.getSecretKey()))
                .put("biz_extra", obj("task_key", key, "rit", rit(key),
                        "is_sub_rit", r.body.optBoolean("is_sub_rit")).toString()));
    }

    private Answer takeCash(Request r) throws Exception {
        int amount = r.body.optInt("cash_amount");
        int type = r.body.optInt("take_cash_type");
        if (amount <= 0) {
            return fail(BAD_REQUEST, "cash_amount missing");
        }
        if (type == 14) {
            JSONObject wx = r.body.optJSONObject("weixin_access_info");
            if (wx == null || !wx.optString("openid").equals(state.wxTokens.get(wx.optString("access_token")))) {
                return fail(NOT_AUTHORIZED, "WeChat not authorized");
            }
        } else if (type == 3) {
            if (state.alipayAccount == null || !state.alipayAccount.equals(r.param("account_name"))) {
                return fail(NOT_AUTHORIZED, "Alipay account not bound");
            }
        } else {
            return fail(BAD_REQUEST, "unknown take_cash_type " + type);
        }
        if (amount > state.cash) {
            return fail(BALANCE_LOW, "balance " + yuan(state.cash) + " yuan is below " + yuan(amount) + " yuan");
        }
        // Only the stored balance changes: no payment is sent to WeChat or Alipay.
        state.cash -= amount;
        state.withdrawals++;
        return ok(obj("take_cash_record_id", "tc" + state.withdrawals + "_" + now(), "cash_amount", amount,
                "cash", state.cash));
    }

    // ---- {api} and /luckycat/open/v1/...

    private Answer api(Request r, String rel) throws Exception {
        if (KEYED_PATHS.contains(rel) && r.param("task_key").isEmpty()) {
            return fail(BAD_REQUEST, "task_key missing");
        }
        if (rel.startsWith("task/done/")) {
            return taskDone(r, rel.substring("task/done/".length()));
        }
        if (rel.startsWith("h5_resource/package/js/")) {
            int version = packageVersion();
            return state.offlinePackage && rel.equals("h5_resource/package/js/" + version + ".zip")
                    ? new Answer(200, "application/zip", packageZip) : notFound(r.path);
        }
        switch (rel) {
            case "user/info":
                return ok(obj("invite_code", state.inviteCode, "income_info_list", arr(income(GOLD), income(RMB))));
            case "task/list":
                return ok(obj("polaris_page", r.param("polaris_page"), "tasks", taskList()));
            case "task/task_info":
                return ok(obj("task_key", r.param("task_key"), "rit", rit(r.param("task_key"))));
            case "callback/excitation":
                return excitation(r.param("task_key"));
            case "wallet/inner/info":
                return ok(obj("reward_data_list", walletList()));
            case "wallet/destroy/alert":
                return destroyAlert();
            case "widget/entry":
            case "task/treasure_detail":
                return ok(treasurePayload().put("red_dot", !signedToday() || now() >= state.treasureNextTime
                        || "ready".equals(mealStatus())));
            case "widget/kvs":
                return kvs(r);
            case "widget/process_bar":
                return ok(obj("read_task_duration", state.readSeconds,
                        "read_completed", state.readRounds >= state.readLimit,
                        "profit_page_url", taskPageUrl(), "article_notify_duration", state.readSeconds,
                        "video_notify_duration", state.readSeconds));
            case "report/common":
                if (r.param("type").isEmpty()) {
                    return fail(BAD_REQUEST, "type missing");
                }
                state.reports.merge(r.param("type"), 1, Integer::sum);
                return ok(obj("type", r.param("type"), "count", state.reports.get(r.param("type"))));
            case "take_cash/weixin_access_token":
                return weixinToken(r);
            case "callback/binding":
                state.accountBound = true;
                return ok(obj("bound", true));
            case "custom/query_progress":
                return ok(customProgress(r.param("task_key")));
            case "custom/report_progress":
                return reportProgress(r);
            case "custom/get_reward":
                return customReward(r.param("task_key"));
            case "message/list":
                return ok(obj("popup_list", messages(!"init_push".equals(r.param("scene")))));
            case "message/read":
                if (!MESSAGE_KEYS.contains(r.param("key"))) {
                    return ok(obj("success", false));
                }
                state.readMessages.put(r.param("key"), state.day);
                return ok(obj("success", true));
            case "h5_resource/query_list":
                return resourceList(r);
            case "task/detail":
                return ok(obj("task_key", r.param("task_key"),
                        "task_url", taskPageUrl() + "?from=" + r.param("task_key"),
                        "completed", state.doneOnce.contains(r.param("task_key"))));
            case "task/meal/page":
                return ok(obj("status", mealStatus()));
            case "take_cash/alipay_query_account":
                return ok(obj("account_id_mask", state.alipayAccount == null ? "" : state.alipayAccount,
                        "nick_name", state.alipayNick == null ? "" : state.alipayNick,
                        "expire_date", state.day.plusYears(1).toString()));
            case "take_cash/alipay_oauth_info":
                state.alipayAuths++;
                return ok(obj("auth_info", "apiname=com.alipay.account.auth&app_id=" + state.alipayAppId
                        + "&pid=" + state.alipayPid + "&target_id=" + state.alipayAuths + "&auth_type=AUTHACCOUNT"));
            case "take_cash/bind_alipay_oauth_account":
                return bindAlipay(r);
            case "popup/mentor_notify":
                // the friend-profit reminder, once a day
                return ok(obj("friend_url", baseUrl() + "/" + PAGE_PREFIX + "/page/friend",
                        "next_ts", state.day.plusDays(1).atStartOfDay(clock.getZone()).toEpochSecond()));
            case "popup/get":
                return ok(obj("redirect_url", taskPageUrl() + "?from=" + r.param("key")));
            default:
                return notFound(r.path);
        }
    }

    private Answer taskDone(Request r, String key) throws Exception {
        switch (key) {
            case "treasure_task":
                return openTreasure();
            case "meal":
                return takeMeal();
            case "read":
                return readRound("read");
            case "common":
                String taskKey = r.param("task_key");
                if (!taskKey.contains("crosszone_zlink")) {
                    return readRound(taskKey);
                }
                if (!state.doneOnce.add(taskKey)) {
                    return ok(obj("reward_no", ALREADY_DONE, "reward_tips", "task already done"));
                }
                credit(GOLD, state.zlinkReward);
                return ok(reward(taskKey, GOLD, state.zlinkReward).put("reward_no", OK));
            case "ad":
                return adReward(r.param("task_key"), r);
            default:
                if (!state.doneToday.add(key)) {
                    return fail(ALREADY_DONE, key + " already done today");
                }
                credit(GOLD, state.taskReward);
                return ok(reward(key, GOLD, state.taskReward));
        }
    }

    private JSONObject treasurePayload() throws JSONException {
        long now = now();
        return obj("cur_time", now, "next_time", state.treasureNextTime,
                "treasure_detail", obj("CurTime", now, "NextTime", state.treasureNextTime));
    }

    private Answer openTreasure() throws Exception {
        long now = now();
        if (now < state.treasureNextTime) {
            return fail(NOT_READY, "the treasure opens in " + (state.treasureNextTime - now) + " s");
        }
        state.treasureNextTime = now + state.treasureInterval;
        credit(GOLD, state.treasureReward);
        int adCoins = state.adCpm / 10;
        return ok(reward("treasure_task", GOLD, state.treasureReward)
                .put("is_ad", state.adCounts.getOrDefault("treasure_ad", 0) < state.adDailyLimit)
                .put("ad", obj("amount", adCoins, "rit", rit("treasure_ad"), "ad_task_key", "treasure_ad",
                        "display_btn", "Watch a video for +" + adCoins, "display_tag", "Bonus"))
                .put("display_title_first", "+" + state.treasureReward + " coins")
                .put("display_title_second", "Next treasure in " + state.treasureInterval / 60 + " min")
                .put("treasure_detail", obj("CurTime", now, "NextTime", state.treasureNextTime)));
    }

    private String currentMeal() {
        int hour = LocalTime.now(clock).getHour();
        for (int i = 0; i < MEALS.length; i++) {
            if (hour >= MEAL_HOURS[i][0] && hour < MEAL_HOURS[i][1]) {
                return MEALS[i];
            }
        }
        return null;
    }

    private String mealStatus() {
        String meal = currentMeal();
        return meal == null ? "waiting" : state.mealsTaken.contains(meal) ? "done" : "ready";
    }

    private Answer takeMeal() throws Exception {
        String meal = currentMeal();
        if (meal == null) {
            return fail(NOT_READY, "no meal at this hour");
        }
        if (!state.mealsTaken.add(meal)) {
            return fail(ALREADY_DONE, meal + " already taken");
        }
        credit(GOLD, state.mealReward);
        return ok(reward("meal", GOLD, state.mealReward).put("meal", meal));
    }

    /**
     * A reading round of the float pendant (or of a host scene); refused in data.reward_no once the
     * day's rounds are done.
     */
    private Answer readRound(String key) throws Exception {
        if (state.readRounds >= state.readLimit) {
            return ok(obj("reward_no", ALREADY_DONE, "reward_tips", "today's reading rewards are all taken",
                    "today_completed", true));
        }
        boolean first = !state.everRead;
        state.everRead = true;
        state.readRounds++;
        credit(GOLD, state.readReward);
        boolean completed = state.readRounds >= state.readLimit;
        boolean egg = state.readRounds % state.eggEvery == 0;
        return ok(reward(key, GOLD, state.readReward).put("reward_no", OK)
                .put("today_completed", completed).put("show_newbie", first)
                .put("treasure_info", obj("has_completed_times", state.readRounds, "hit_ab_detail", state.eggEvery))
                .put("next_loop_duration", state.readSeconds)
                .put("feed_detail", obj("can_pop_up_toast", egg,
                        "toast_info", egg ? state.readRounds + " rounds read today" : ""))
                .put("is_show_income", completed).put("income_info", income(GOLD)));
    }

    private Answer excitation(String key) throws Exception {
        // custom tasks are paid by the client's report (custom_reward_type 1); the others here
        boolean clientPays = key.contains("custom_task");
        if (!clientPays) {
            credit(GOLD, state.adCpm / 10);
        }
        return ok(obj("task_key", key, "rit", rit(key), "custom_reward_type", clientPays ? 1 : 0,
                "reward_type", GOLD,
                "return_value", StringCodec.encode(String.valueOf(state.adCpm), StringCodec.getSecretKey())));
    }

    private Answer destroyAlert() throws Exception {
        // coins lapse 30 days after the last earning; the alert starts 7 days before
        int daysLeft = state.lastEarnDay == null ? 30
                : 30 - (int) ChronoUnit.DAYS.between(state.lastEarnDay, state.day);
        boolean alert = state.coins > 0 && daysLeft <= 7;
        return ok(obj("alert", alert, "day", Math.max(daysLeft, 0),
                "message", alert ? state.coins + " coins lapse in " + Math.max(daysLeft, 0) + " days" : ""));
    }

    private Answer kvs(Request r) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : r.param("keys").split(",")) {
            String value;
            switch (key) {
                case "next_refresh":
                    value = String.valueOf(state.day.plusDays(1).atStartOfDay(clock.getZone()).toEpochSecond());
                    break;
                case "inv_code_patterns":
                    value = new JSONArray().put("^[0-9A-Z]{" + state.inviteCode.length() + "}$").toString();
                    break;
                default:
                    value = state.settings.get(key);
                    break;
            }
            if (value != null) {
                data.put(key, obj("value", value));
            }
        }
        return ok(data);
    }

    private Answer weixinToken(Request r) throws Exception {
        String code = r.param("weixin_code");
        if (code.isEmpty()) {
            return fail(BAD_REQUEST, "weixin_code missing");
        }
        // Any non-empty weixin_code gets a token without being exchanged with WeChat, and the
        // openid comes from the invite code rather than a WeChat account.
        String openId = "o" + HashUtils.hash(state.inviteCode).substring(0, 27);
        String token = HashUtils.hash(code + ":" + state.wxTokens.size());
        state.wxTokens.put(token, openId);
        return ok(obj("access_token", token, "refresh_token", HashUtils.hash(token), "openid", openId));
    }

    private Answer bindAlipay(Request r) throws Exception {
        String uid = r.param("alipay_UID");
        // Neither the UID nor the auth_code is checked with Alipay: any UID of at least 8
        // characters binds, masked to its first and last 4.
        if (uid.length() < 8 || r.param("auth_code").isEmpty()) {
            return fail(BAD_REQUEST, "alipay_UID or auth_code missing");
        }
        state.alipayAccount = uid.substring(0, 4) + "****" + uid.substring(uid.length() - 4);
        state.alipayNick = "Alipay user " + uid.substring(uid.length() - 4);
        return ok(obj("account_id_mask", state.alipayAccount, "nick_name", state.alipayNick,
                "expire_date", state.day.plusYears(1).toString()));
    }

    // ---- custom tasks

    private CustomTask customTask(String key) {
        return state.customTasks.computeIfAbsent(key, k -> new CustomTask());
    }

    private JSONObject customProgress(String key) throws JSONException {
        CustomTask task = customTask(key);
        JSONArray steps = new JSONArray();
        for (int i = 0; i < CUSTOM_STEPS.length; i++) {
            steps.put(obj("desc", "Reach " + CUSTOM_STEPS[i], "step_value", CUSTOM_STEPS[i],
                    "reward_type", task.rewardType,
                    "reward_amount", task.status[i] == 0 ? CUSTOM_STEPS[i] * state.customStepReward : task.amount[i],
                    "step_status", task.status[i]));
        }
        return obj("task_key", key, "step_value", task.progress, "target_value", CUSTOM_STEPS[CUSTOM_STEPS.length - 1],
                "receive_method", "manual", "reward_steps", steps);
    }

    /**
     * step_value moves the progress on; a step reached is ready with the amount the report names
     * (callback_reward_type 1: mrd; 2: the cpm, encoded in mcp, gives cpm / 10 coins; 0: the step's own).
     */
    private Answer reportProgress(Request r) throws Exception {
        int step = r.body.optInt("step_value");
        int rewardType = r.body.optInt("callback_reward_type");
        if (step <= 0) {
            return fail(BAD_REQUEST, "step_value must be positive");
        }
        int paid;
        try {
            paid = rewardType == 1 ? r.body.optInt("mrd") : rewardType == 2
                    ? Integer.parseInt(StringCodec.decrypt(r.param("mcp"), StringCodec.getSecretKey())) / 10 : 0;
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "mcp is not an encoded cpm");
        }
        if (rewardType != 0 && paid <= 0) {
            return fail(BAD_REQUEST, rewardType == 1 ? "mrd missing" : "cpm missing");
        }
        CustomTask task = customTask(r.param("task_key"));
        if (!r.param("reward_type").isEmpty()) {
            task.rewardType = r.param("reward_type");
        }
        task.progress = Math.min(task.progress + step, CUSTOM_STEPS[CUSTOM_STEPS.length - 1]);
        for (int i = 0; i < CUSTOM_STEPS.length; i++) {
            if (task.status[i] == 0 && task.progress >= CUSTOM_STEPS[i]) {
                task.status[i] = 1;
                task.amount[i] = rewardType == 0 ? CUSTOM_STEPS[i] * state.customStepReward : paid;
            }
        }
        return ok(customProgress(r.param("task_key")));
    }

    private Answer customReward(String key) throws Exception {
        CustomTask task = customTask(key);
        int total = 0;
        for (int i = 0; i < CUSTOM_STEPS.length; i++) {
            if (task.status[i] == 1) {
                task.status[i] = 2;
                total += task.amount[i];
            }
        }
        if (total == 0) {
            return ok(obj("reward_no", ALREADY_DONE, "reward_tips", "no reward ready"));
        }
        credit(task.rewardType, total);
        return ok(reward(key, task.rewardType, total).put("reward_no", OK));
    }

    // ---- messages, offline resources, task list, page

    private boolean isRead(String key) {
        return state.day.equals(state.readMessages.get(key));
    }

    /** Reminders that apply now; init_push leaves out the ones read today. */
    private JSONArray messages(boolean includeRead) throws JSONException {
        JSONArray list = new JSONArray();
        int day = signInDay();
        addMessage(list, includeRead, !signedToday(), "signinPush", "Sign in today",
                "Day " + day + " gives +" + state.signInRewards[day - 1] + " coins", "Sign in");
        addMessage(list, includeRead, now() >= state.treasureNextTime, "task", "The treasure is ready",
                "Open it for +" + state.treasureReward + " coins", "Open");
        addMessage(list, includeRead, !state.redPacketTaken, "redpackPush", "A red packet is waiting",
                yuan(state.redPacketCash) + " yuan for you", "Open");
        addMessage(list, includeRead, state.cash >= state.withdrawOptions[0], "withdrawPush", "Cash to withdraw",
                "You have " + yuan(state.cash) + " yuan", "Withdraw");
        return list;
    }

    private void addMessage(JSONArray list, boolean includeRead, boolean applies, String key, String title,
                            String content, String button) throws JSONException {
        if (applies && (includeRead || !isRead(key))) {
            list.put(obj("key", key, "info", obj("delay", state.pushDelay, "show_time", state.pushShowTime,
                    "title", title, "content", content, "btn", button, "schema", taskPageUrl())));
        }
    }

    private Answer resourceList(Request r) throws Exception {
        JSONObject list = new JSONObject();
        if (state.offlinePackage) {
            int version = packageVersion();
            // the SDK's check: "100" + md5(md5(md5(first 1024 bytes, zero-padded) + b + a)) + a + b
            String a = HashUtils.hash(packageZip);
            String b = HashUtils.hash(r.param("lizard_project") + "/js/" + version);
            String head = HashUtils.hash(Arrays.copyOf(packageZip, 1024));
            String md5 = "100" + HashUtils.hash(HashUtils.hash(head + b + a)) + a + b;
            list.put("js", arr(obj("version", version, "url", baseUrl() + PACKAGE_PATH + version + ".zip",
                    "size", packageZip.length, "md5", md5, "sdk_version_range", obj("min", "all", "max", "all"))));
        }
        return ok(obj("resource_list", list));
    }

    private int packageVersion() {
        return (Arrays.hashCode(packageZip) & 0x7fffffff) % 1_000_000 + 1;
    }

    /** The offline package: the page's script as js/task.js, so it is served from the cache at the same URL. */
    private static byte[] buildPackage() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // the folder's entry before its file, as zip tools write it
                ZipEntry folder = new ZipEntry("js/");
                folder.setTime(0);
                zip.putNextEntry(folder);
                zip.closeEntry();
                ZipEntry entry = new ZipEntry("js/task.js");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(TASK_JS.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray taskList() throws JSONException {
        JSONArray tasks = arr(
                obj("task_key", "sign_in", "completed", signedToday(),
                        "reward_amount", state.signInRewards[signInDay() - 1]),
                obj("task_key", "treasure", "completed", now() < state.treasureNextTime,
                        "next_time", state.treasureNextTime,
                        "reward_amount", state.treasureReward),
                obj("task_key", "meal", "status", mealStatus(), "reward_amount", state.mealReward),
                obj("task_key", "read", "completed", state.readRounds >= state.readLimit, "progress", state.readRounds,
                        "target", state.readLimit, "reward_amount", state.readReward),
                obj("task_key", "newbie_redpack", "completed", state.redPacketTaken, "reward_type", RMB,
                        "reward_amount", state.redPacketCash));
        for (String key : state.doneToday) {
            tasks.put(obj("task_key", key, "completed", true, "reward_amount", state.taskReward));
        }
        for (Map.Entry<String, CustomTask> task : state.customTasks.entrySet()) {
            tasks.put(obj("task_key", task.getKey(), "progress", task.getValue().progress,
                    "target", CUSTOM_STEPS[CUSTOM_STEPS.length - 1]));
        }
        return tasks;
    }

    private Answer page(Request r) {
        long wait = state.treasureNextTime - now();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Tasks</title>"
                + ("1".equals(r.query.get("is_preload"))
                        ? "<meta name=\"_luckycat_preload_success\" content=\"1\">" : "")
                + "<script src=\"" + baseUrl() + RESOURCE_PREFIX + "/js/task.js\"></script></head><body>"
                + "<h1>" + state.coins + " coins, " + yuan(state.cash) + " yuan</h1>"
                + "<p>Sign-in day " + signInDay() + (signedToday() ? " done" : "")
                + " <button onclick=\"luckycatTask.signIn()\">Sign in</button></p>"
                + "<p>Treasure " + (wait <= 0 ? "ready" : "in " + wait + " s")
                + " <button onclick=\"luckycatTask.openTreasure()\">Open</button></p>"
                + "<p>Red packet " + (state.redPacketTaken ? "taken" : yuan(state.redPacketCash) + " yuan")
                + " <button onclick=\"luckycatTask.redPacket()\">Open</button></p>"
                + "<p>Reading " + state.readRounds + "/" + state.readLimit + "</p></body></html>";
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    private long now() {
        return clock.millis() / 1000;
    }

    private int rit(String key) {
        return state.rits.computeIfAbsent(key, k -> RITS_FROM + state.rits.size());
    }

    private JSONArray ritConf(String key) throws JSONException {
        return arr(obj("type", 5, "id", rit(key)));
    }

    private void credit(String type, int amount) {
        if (RMB.equals(type)) {
            state.cash += amount;
        } else {
            state.coins += amount;
            state.coinsToday += amount;
        }
        state.lastEarnDay = state.day;
    }

    /** The reward fields the SDK reads from a task answer, with its toast. */
    private JSONObject reward(String key, String type, int amount) throws JSONException {
        String text = RMB.equals(type) ? "+" + yuan(amount) + " yuan" : "+" + amount + " coins";
        return obj("task_key", key, "reward_type", type, "reward_amount", amount, "content", text,
                "toast_config", obj("toast_title", text, "toast_title_sub",
                        state.coins + " coins, " + yuan(state.cash) + " yuan", "toast_display_time", 2));
    }

    private JSONObject income(String type) throws JSONException {
        return obj("key", type, "amount", RMB.equals(type) ? state.cash : state.coins,
                "text", RMB.equals(type) ? "Cash" : "Coins", "url", taskPageUrl());
    }

    /**
     * gold and rmb: the balances; display_gold: coins earned today; display_rmb: cash plus the coins'
     * worth (100 coins a cent).
     */
    private JSONArray walletList() throws JSONException {
        return arr(obj("reward_type", GOLD, "reward_amount", state.coins),
                obj("reward_type", RMB, "reward_amount", state.cash),
                obj("reward_type", "display_gold", "reward_amount", state.coinsToday),
                obj("reward_type", "display_rmb", "reward_amount", state.cash + state.coins / 100));
    }

    private static String yuan(int cents) {
        return cents / 100 + "." + String.format("%02d", cents % 100);
    }

    private static Answer ok(JSONObject data) throws JSONException {
        return envelope(OK, "success", data);
    }

    private static Answer fail(int code, String message) throws JSONException {
        return envelope(code, message, new JSONObject());
    }

    private static Answer notFound(String path) throws JSONException {
        Answer answer = fail(404, "no such path " + path);
        return new Answer(404, answer.type(), answer.body());
    }

    private static Answer envelope(int code, String message, JSONObject data) throws JSONException {
        JSONObject json = obj("err_no", code, "err_tips", message, "code", String.format("RC%04d", code),
                "message", message, "data", data);
        return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static JSONArray arr(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                params.put(URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
