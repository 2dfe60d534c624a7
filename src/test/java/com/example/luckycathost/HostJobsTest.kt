/*
 * Runs host jobs end to end through the SDK service that HostApp provides, against a RewardServer
 * started once per class with its clock fixed at noon. The server's base URL goes into the system
 * property that HostConfig.build reads. Asynchronous SDK answers land in an Answer whose value
 * await polls, idling the main looper until something arrives or ten seconds pass. Page jobs open
 * TaskTabActivity, find its WebView, call the ByteBridgeNative interface as the page's script
 * would, and parse the answer from the last evaluated script. Tests change server state while
 * holding the lock of the server's state object, and read coins under the same lock.
 */
package com.example.luckycathost

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.sdk.bytebridge.web.conduct.JsBridgeInterface
import com.bytedance.ug.luckycat.stubserver.RewardServer
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskExtraCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ITreasureBoxPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.PendantConfig
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.LuckyCatServiceImpl
import com.bytedance.ug.sdk.luckycat.impl.privacy.PrivacyDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDialogActivity
import com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview.RollingTextView
import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper
import com.tt.ug.luckycat.game.ActivityTracker
import com.tt.ug.luckycat.game.InitSettings
import com.tt.ug.luckycat.game.LocalPushManager
import com.tt.ug.luckycat.game.LuckyCatSdk
import com.tt.ug.luckycat.game.ProfitRemindManager
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/**
 * The host's jobs through the SDK's host-facing calls, with the SDK started by HostApp against the
 * reward server stand-in on 127.0.0.1. Jobs that area tests already take end to end are not repeated:
 * red packet claim (NewUserRedPacketFlowTest), withdraw (WithdrawFallbackTest), custom tasks
 * (CustomTaskManagerTest), timers (TaskTimerTest), ads (AdManagerTest, CommonAdLoaderTest), offline
 * resources (OfflineResourceTest), tryShowPush (LocalPushTest), the bridge's rules
 * (LuckycatJsBridgeHelperTest).
 *
 * The SDK is process-wide singletons and HostApp starts it again for every test: the packages
 * instrumented here give this class a Robolectric sandbox of its own, so its statics start fresh and
 * no other test class sees this host.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class, instrumentedPackages = ["com.example.luckycathost"])
class HostJobsTest {

    /**
     * Statics, so one server outlives the test instances that JUnit creates for each test.
     */
    companion object {
        /** At noon, while lunch is served. */
        val server = RewardServer(Clock.fixed(
            LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()))

        /** Before the first HostApp starts the SDK, which takes the server's URL. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The property is set from the running server, so every HostApp start in this class
            // builds its config against this URL.
            server.start()
            System.setProperty(HostConfig.BASE_URL_SETTING, server.baseUrl())
        }

        /**
         * Stops the server once, after the last test in the class.
         */
        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** The SDK's answer to one call. */
    private open class Answer : ICheckRewardCallback, IGoRewardCallback, IGetRewardOneTimeCallback, IRequestNetworkCallback {
        @Volatile
        var value: Any? = null

        /**
         * Each overload stores its own result type; callers cast value to the type they expect.
         */
        override fun onSuccess(checkRewardResult: CheckRewardResult) { value = checkRewardResult }
        /**
         * extra wins over exposeView; when both are null, value stays null and await keeps
         * polling.
         */
        override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) { value = extra ?: exposeView }
        override fun onSuccess(currentRewardData: CurrentRewardData) { value = currentRewardData }
        override fun onSuccess(data: JSONObject) { value = data }
        /**
         * Failures become the text "fail <code> <msg>", so await still ends and a caller that
         * casts to a result type fails at that cast.
         */
        override fun onFail(code: Int, msg: String?) { value = "fail $code $msg" }
        override fun onFailed(errorCode: Int, errMsg: String?) { value = "fail $errorCode $errMsg" }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Taken fresh for each test instance, after HostApp has started the SDK for that test.
     */
    private val service = HostApp.luckyCat()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs the main looper until [value] gives something (background requests post their answers there). */
    private fun <T : Any> await(value: () -> T?): T {
        // Ten seconds from the first try; the deadline is checked after each poll, so a value
        // found on the last pass is still returned.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // Throws IllegalStateException "no answer" once the deadline has passed with nothing
            // found.
            check(System.currentTimeMillis() < deadline) { "no answer" }
            // Pauses briefly so background request threads can finish before the next idle.
            Thread.sleep(10)
        }
    }

    /**
     * Gives each call a new Answer, so answers from earlier calls cannot satisfy this wait.
     */
    private fun answer(call: (Answer) -> Unit): Any = Answer().also(call).let { a -> await { a.value } }

    /**
     * A failure string makes this cast throw ClassCastException.
     */
    private fun checkReward(taskKey: String) = answer { service.checkTaskReward(taskKey, it) } as CheckRewardResult

    /**
     * Returns whatever the Answer received: a JSONObject, an IExposeView or a failure string.
     */
    private fun go(schema: String) = answer { service.goReward(activity, SchemaModel.Builder().setUrl(schema).build(), it) }

    /**
     * The same lock the tests hold when they write server state, so coins are read consistently.
     */
    private fun coins() = synchronized(server.state()) { server.state().coins }

    /**
     * Depth-first in child order; returns the first WebView found, or null when the tree holds
     * none.
     */
    private fun webViewIn(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webViewIn(group.getChildAt(it)) } }

    /** Shows the host's task tab, runs [test] on its page, then leaves it (the SDK counts open task pages). */
    private fun onTaskPage(test: (WebView) -> Unit) {
        // setup runs create, start and resume, which opens the task page.
        val tab = Robolectric.buildActivity(TaskTabActivity::class.java).setup()
        try {
            // Waits because the WebView can appear only after posted work runs.
            test(await { webViewIn(tab.get().window.decorView) })
        } finally {
            // Runs even when the test body throws, so the activity is always torn down before the
            // next job.
            tab.pause().stop().destroy()
        }
    }

    /**
     * Ids look like "cb_3_luckycatGetUserInfo": unique per test instance and naming the func they
     * came from.
     */
    private var calls = 0

    /** Calls [func] as the page's script does; returns the call's id. */
    private fun pageCall(webView: WebView, func: String, params: JSONObject = JSONObject()): String = "cb_${++calls}_$func".also { id ->
        (shadowOf(webView).getJavascriptInterface("ByteBridgeNative") as JsBridgeInterface).call(JSONObject()
            .put("__msg_type", "call").put("func", func).put("params", params).put("__callback_id", id).toString())
    }

    /** The answer the page gets to call [id]: {code, msg, data}. */
    private fun pageAnswer(webView: WebView, id: String): JSONObject {
        // Only the most recently evaluated script is checked, so this waits until the latest one
        // carries the id.
        val script = await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { id in it } }
        // The answer is the __params of the message between "_handleMessageFromNative(" and the
        // closing ")".
        return JSONObject(script.substringAfter("_handleMessageFromNative(").removeSuffix(")")).getJSONObject("__params")
    }

    @Test
    fun initCallsTheHostBackRegistersItsServiceAndFetchesTheInitSettings() {
        // The result of the init callback is read from the shared log list.
        assertTrue(HostConfig.lines.contains("init callback: success"))
        assertTrue(service is LuckyCatServiceImpl)
        // Waits until the settings fetched at init hold a positive max_get_inv_code_t, and expects
        // it to be 3.
        assertEquals(3, await { InitSettings.getInstance(app).getInt("max_get_inv_code_t", 0).takeIf { it > 0 } })
    }

    @Test
    fun theTaskTabLoadsTheServersTaskPageWhoseBridgeAnswersFromTheServer() = onTaskPage { webView ->
        assertEquals(server.taskPageUrl(), shadowOf(webView).lastLoadedUrl.substringBefore('?'))
        // The page's user-info call is answered with the server's invite code.
        val answer = pageAnswer(webView, pageCall(webView, "luckycatGetUserInfo"))
        assertEquals(1, answer.getInt("code"))
        assertEquals(server.state().inviteCode, answer.getJSONObject("data").getString("invite_code"))
    }

    /**
     * The qualifier limits screen height to 640dp, the case the dialog check at the end measures.
     */
    @Test
    @Config(qualifiers = "h640dp")
    fun signingInIsOfferedOnceADay() {
        val offer = checkReward("sign_in")
        // Status 0 means the sign-in is still open, and after signing in 1 means done.
        assertEquals(0, offer.taskStatus)
        val before = coins()
        go(offer.schema)
        // The server sets lastSignIn when it records the sign-in, so waiting for it orders the
        // coin check after the payment.
        await { server.state().lastSignIn }
        assertEquals(before + server.state().signInRewards[0], coins())
        assertEquals(1, checkReward("sign_in").taskStatus)
        // The progress dialog keeps its button inside the window, where a tap reaches it.
        val dialog = ShadowDialog.getLatestDialog()
        val button = dialog.findViewById<View>(R.id.pangrowth_tv_dialog_signin_done_btn)!!
        // The button is fully inside the window when its top in window coordinates plus its height
        // is at most the decor view's height.
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        assertTrue(button.isShown && at[1] + button.height <= dialog.window!!.decorView.height)
    }

    @Test
    fun theSignInStrategyDialogOffersTheServersVideoWhichDoublesTheSignIn() {
        val signedBefore = server.state().lastSignIn
        // Strategy 0 and a cleared sign-in make the sign-in open again and offer the strategy
        // dialog; the finally block restores both.
        synchronized(server.state()) { server.state().signInStrategy = 0; server.state().lastSignIn = null }
        try {
            val before = coins()
            service.goReward(activity, SchemaModel.Builder().setUrl(checkReward("sign_in").schema).build(), Answer())
            // Waits until the strategy dialog is actually showing.
            val dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            val reward = server.state().signInRewards[0]
            assertEquals("Just sign in for +$reward", dialog.findViewById<TextView>(R.id.tittle_msg)!!.text.toString())

            // The video button leads to a second dialog, told apart from the strategy dialog by
            // identity.
            dialog.findViewById<View>(R.id.fl_video_btn)!!.performClick()
            val ad = await { ShadowDialog.getLatestDialog()?.takeIf { it !== dialog && it.isShowing } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the ad stand-in's video
            // Dismissing the ad dialog closes the video, after which the doubled sign-in is paid.
            ad.dismiss()
            await { server.state().lastSignIn }
            // Video and sign-in pay the reward twice, so a reward of 10 adds 20 coins.
            assertEquals(before + 2 * reward, coins())
        } finally {
            synchronized(server.state()) { server.state().signInStrategy = null; server.state().lastSignIn = signedBefore }
        }
    }

    @Test
    fun theTreasurePendantShowsTheBoxReadyAndATapClaimsItAndCountsDown() {
        // The pendant callback writes to the Answer directly; a failure would be a string and
        // break the cast.
        val pendant = answer { answer ->
            service.createPendantView(PendantConfig(activity), object : IPendantViewCreatedCallback<ITreasureBoxPendantView> {
                override fun onSuccess(view: ITreasureBoxPendantView) { answer.value = view }
                override fun onFailed(code: Int, msg: String?) { answer.value = "fail $code $msg" }
            })
        } as ITreasureBoxPendantView
        // Attached as the activity's content so the view is laid out and its status is shown.
        activity.setContentView(pendant.getView())
        val status = pendant.getView().findViewById<TextView>(R.id.treasure_box_status)!!
        // Waits until the box reports that it can be opened before recording the coins.
        await { status.text.toString().takeIf { it == activity.getString(R.string.luckycat_treasure_box_open) } }
        val before = coins()

        // A tap claims the box; the status then counts down from "10:00", and coins rise by
        // treasureReward.
        pendant.getView().performClick()
        await { status.text.toString().takeIf { it == "10:00" } }
        assertEquals(before + server.state().treasureReward, coins())
    }

    @Test
    fun atLunchTheMealIsReadyAndGoesToTheMealPageWhichAnswersOnceShown() {
        val meal = checkReward("meal")
        // With the server's clock at noon, the meal task reports status 0.
        assertEquals(0, meal.taskStatus)
        val answer = Answer()
        service.goReward(activity, SchemaModel.Builder().setUrl(meal.schema).build(), answer)
        // goReward opens the meal page by starting an activity; its intent URI names
        // page/task_meal.
        val page = await { shadowOf(app).nextStartedActivity }
        assertTrue(page.toUri(0).contains("page/task_meal"))
        // Launching the started activity with its own intent shows the page, and only then does
        // goReward answer with an IExposeView.
        Robolectric.buildActivity(Class.forName(page.component!!.className).asSubclass(Activity::class.java), page).setup()
        assertTrue(await { answer.value } is IExposeView)
    }

    @Test
    fun theWalletQueryReadsTheServersBalances() {
        // Set under the state lock so the SDK's request reads 345.
        synchronized(server.state()) { server.state().cash = 345 }
        val wallet = answer { service.queryCurrentReward(it) } as CurrentRewardData
        // goldCount comes from the server's coins, and amount from its cash.
        assertEquals(listOf(coins(), 345), listOf(wallet.goldCount, wallet.amount))
    }

    @Test
    fun aRewardVideoTaskPlaysTheAdAndPaysItsCpm() {
        val offer = checkReward("custom_task_excitation_daily")
        // Extends Answer so the reward callback both receives the task extra and stores the final
        // payment.
        val reward = object : Answer() {
            // The host signs the reward it is offered with its ad's token.
            override fun provideExpectReward(extra: HashMap<String, Any>, callback: ITaskExtraCallback) =
                callback.setTaskExtra((extra["cpm"] as TaskExtra).apply { tokenExtra = JSONObject().put("rit", ritId) })
        }
        // Starts the video task, which plays its ad in a dialog before the reward is paid.
        service.goReward(activity, SchemaModel.Builder().setUrl(offer.schema).build(), reward)
        // The ad stand-in's video runs 5 s.
        await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val paid = await { reward.value } as JSONObject
        // The payment is adCpm divided by 10 with integer division, so an adCpm of 305 pays 30.
        assertEquals(server.state().adCpm / 10, paid.getInt("reward_amount"))
    }

    @Test
    fun aZlinkTaskPaysOnceAndOpensItsLink() {
        val task = checkReward("crosszone_zlink_shop")
        // The first go pays zlinkReward once and starts the task page with
        // ?from=crosszone_zlink_shop appended.
        val paid = go(task.schema) as JSONObject
        assertEquals(server.state().zlinkReward, paid.getInt("reward_amount"))
        assertEquals(server.taskPageUrl() + "?from=crosszone_zlink_shop", await { shadowOf(app).nextStartedActivity }.dataString)
        val done = checkReward("crosszone_zlink_shop")
        // Once done, the task's data reports completed as true.
        assertEquals(true, done.data!!.getBoolean("completed"))
        // Done: the link opens at once, here from the application context.
        answer { service.goReward(app, SchemaModel.Builder().setUrl(done.schema).build(), it) }
        // nextStartedActivity removes what it returns, so this read sees the second start, not the
        // first.
        assertEquals(server.taskPageUrl() + "?from=crosszone_zlink_shop", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun aLocalPushInTheSettingsShowsItsBannerAtTheNextStart() {
        // delay 0, start 0 and end Long.MAX_VALUE keep the push due at any time, and max_times
        // limits it to one showing.
        val push = JSONObject().put("enable", true).put("push_id", 7).put("type", "coinPush").put("delay", 0)
            .put("show_time", 5).put("start", 0).put("end", Long.MAX_VALUE).put("max_times", 1)
            .put("title", "Coins are waiting").put("content", "Open the task page").put("schema", server.taskPageUrl())
        // The push config is passed as a JSON string under local_push_config, inside settings.
        service.onSettingData(JSONObject().put("settings", JSONObject().put("local_push_config", push.toString())))
        // Starting the SDK again is what makes it read the push config and show the banner.
        service.init(app, HostConfig.build())
        // Reading view throws until it has been set, so runCatching turns that into null and await
        // keeps polling.
        val title = await { runCatching { LocalPushManager.view }.getOrNull() }
            .findViewById<TextView>(R.id.pangrowth_luckycat_tv_push_title)!!
        assertEquals("Coins are waiting", title.text.toString())
    }

    @Test
    fun aPagesPrivacyCheckShowsThePolicyAndIsAnsweredOnceAgreed() {
        // Settings turn on the privacy check and provide the policy text the dialog must show.
        service.onSettingData(JSONObject().put("settings", JSONObject()
            .put("is_show_privacy_policy", true).put("privacy_policy_content", "Our privacy policy")))
        onTaskPage { webView ->
            val call = pageCall(webView, "luckycatIsNeedPrivacyPolicy")
            // Waits for the privacy activity to be started; nextStartedActivity removes each start
            // it reads, including unrelated ones.
            val shown = await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == PrivacyDialogActivity::class.java.name } }
            // Launching the activity with the started intent is what shows the policy dialog.
            Robolectric.buildActivity(PrivacyDialogActivity::class.java, shown).setup()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("Our privacy policy", dialog.findViewById<TextView>(R.id.tv_privacy)!!.text.toString())
            dialog.findViewById<View>(R.id.iv_agree)!!.performClick()
            // Agreeing answers the page's pending check with code 1.
            assertEquals(1, pageAnswer(webView, call).getInt("code"))
        }
    }

    @Test
    fun theNewUserRedPacketShowsTheServersAmount() {
        // The null callback still starts the red packet activity.
        service.tryShowRedPacket(activity, null)
        val packet = Robolectric.buildActivity(RedPacketDialogActivity::class.java, await { shadowOf(app).nextStartedActivity })
            .setup().get()
        val yuan = packet.findViewById<RollingTextView>(R.id.pangrowth_dialog_redpacket_money_text1)!!
        // The shown amount is redPacketCash / 100 with integer division, so 1234 shows "12".
        assertEquals("${server.state().redPacketCash / 100}", yuan.text.toString())
    }

    @Test
    fun theServersPopupsShowAndTheProfitReminderWaitsForItsNextTime() {
        // Counts logged lines that contain other_dialog_show and the given key.
        val shown = { key: String -> HostConfig.lines.count { "other_dialog_show" in it && key in it } }
        // The first reminder stores its next time as the start of the server's next day, in epoch
        // seconds.
        ProfitRemindManager.getInstance().showProfitRemind()
        val tomorrow = server.state().day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        assertEquals(tomorrow, await { SharePrefHelper.getInstance().getPref("key_next_profit_remind_time", 0L).takeIf { it > 0 } })
        // A second reminder before that stored time must not be shown, which the final count of 1
        // checks.
        ProfitRemindManager.getInstance().showProfitRemind()
        onTaskPage { webView ->
            assertEquals(1, pageAnswer(webView, pageCall(webView, "luckycatShowPopUp")).getInt("code"))
            await<Int> { shown("pop_up").takeIf { it > 0 } }
        }
        assertEquals(1, shown("profit_remind"))
    }

    @Test
    fun thePagesNetworkProxyAndRewardVideoPreloadAnswer() = onTaskPage { webView ->
        val api = server.baseUrl() + "/" + RewardServer.API_PREFIX + "/v1/"
        // A GET through the page's network proxy returns the server's JSON under res_data and the
        // response headers under res_header.
        val get = pageAnswer(webView, pageCall(webView, "luckycatRequestNetwork", JSONObject().put("data", JSONObject()
            .put("method", "GET").put("url", api + "user/info")))).getJSONObject("data")
        assertEquals(server.state().inviteCode, get.getJSONObject("res_data").getJSONObject("data").getString("invite_code"))
        // The key is Content-type, matching the header name as it comes back through Network.send.
        assertTrue(get.getJSONObject("res_header").getString("Content-type").startsWith("application/json"))
        // A POST with a JSON body reaches report/common, which answers count 1.
        val post = pageAnswer(webView, pageCall(webView, "luckycatRequestNetwork", JSONObject().put("data", JSONObject()
            .put("method", "POST").put("url", api + "report/common").put("body_content_type", "json")
            .put("params", JSONObject().put("type", "proxy"))))).getJSONObject("data")
        assertEquals(1, post.getJSONObject("res_data").getJSONObject("data").getInt("count"))
        // The preload goes through Ads.loadExcitingVideoAd and is answered with code 1 once the
        // video is cached.
        val preload = pageCall(webView, "luckycatLoadRewardVideoAd", JSONObject().put("data", JSONObject().put("ad_rit", "901")))
        assertEquals(1, pageAnswer(webView, preload).getInt("code"))
    }

    @Test
    fun thePagesPermissionCallsAnswerFromTheAppsPermissionsAndAskForTheMissingOnes() = onTaskPage { webView ->
        val tab = ActivityTracker.getInstance().currentActivity!!
        // The system's permission screen answers the last request; with no data it was interrupted.
        val answerAsked = { data: Intent? ->
            shadowOf(tab).receiveResult(shadowOf(tab).nextStartedActivityForResult.intent,
                if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        }
        // Grants whatever the last request asked for, then answers it with a results array of
        // zeros, which is PERMISSION_GRANTED for each entry.
        val grantAsked = {
            val asked = shadowOf(tab).lastRequestedPermission
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            answerAsked(Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.requestedPermissions.size)))
        }
        // Calendar read access and activity recognition are held before the page asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.ACTIVITY_RECOGNITION)
        // A held permission is reported as permitted without asking.
        val check = pageCall(webView, "luckycatCheckPermission", JSONObject().put("data", JSONObject().put("permission", "calendar")))
        assertEquals("permitted", pageAnswer(webView, check).getJSONObject("data").getString("status"))
        // Held, so the step counter answers that it is not started yet rather than -6 (no permission).
        assertEquals(-16, pageAnswer(webView, pageCall(webView, "luckycatIsStepCountSupport")).getInt("code"))
        // WRITE_CALENDAR is not held: asked through the task tab's fragment.
        val calendar = pageCall(webView, "updateCalendarEvent", JSONObject().put("data", JSONObject().put("checked", false)))
        // The calendar update asks for WRITE_CALENDAR; granting it lets the call finish with
        // error_code 0.
        grantAsked()
        assertEquals(0, pageAnswer(webView, calendar).getJSONObject("data").getInt("error_code"))
        // The camera is not held: asked through the activity. An interrupted request answers with empty arrays.
        val interrupted = pageCall(webView, "luckycatApplyPermission", JSONObject().put("permission", "camera"))
        // A cancelled result with no data reaches Permissions as empty arrays and is answered as
        // denied.
        answerAsked(null)
        assertEquals("denied", pageAnswer(webView, interrupted).getJSONObject("data").getString("status"))
        // The denial cleared the waiting slot, so this second request gets its own callback, and
        // the grant answers it as permitted.
        val apply = pageCall(webView, "luckycatApplyPermission", JSONObject().put("permission", "camera"))
        grantAsked()
        assertEquals("permitted", pageAnswer(webView, apply).getJSONObject("data").getString("status"))
    }

    @Test
    fun theHostsOwnRequestsReachTheServer() {
        // The host's own JSON POST goes to report/common through the same Network adapter, and the
        // server answers count 1.
        val report = answer { LuckyCatSdk.getInstance().postJsonRequest("report/common", JSONObject().put("type", "share"), it) }
        assertEquals(1, (report as JSONObject).getInt("count"))
        // requestNetwork fetches the named page, and the answer names that page in polaris_page.
        val page = answer { LuckyCatSdk.getInstance().requestNetwork("home", it) } as JSONObject
        assertEquals("home", page.getString("polaris_page"))
    }
}
