/*
 * Runs SigninHelper.fetchSigninDetail against a TestHost whose tasks/detail answer holds a sign_in
 * task, and checks which dialog each task_strategy leads to and whether the sign-in is claimed at
 * once. goSignIn installs the host with detail and get_reward answers, registers a WalletService,
 * starts the flow from a fresh activity and pumps the looper until a dialog shows. Outcome records
 * what the IGoRewardCallback hears, so a null result means the flow is still waiting on the user.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SigninHelperTest {

    /**
     * A two-day reward list with today as day 2; %s takes the completion flag, which is false in
     * the detail answer and true in the get_reward answer.
     */
    private val days = """{"today_day":2,"is_today_completed":%s,"day_rewards":[{"reward_amount":10,"reward_type":"gold"},{"reward_amount":20,"reward_type":"gold"}]}"""

    /**
     * strategy is spliced in right after task_done_popup, so a non-empty value must begin with a
     * comma, as the task_strategy strings in these tests do.
     */
    private fun detailAnswer(strategy: String) =
        """{"code":"RC0","message":"ok","data":{"tasks":[{"task_key":"sign_in","server_extra":{"sign_in_detail":${days.format(false)},"task_done_popup":{}$strategy}}]}}"""

    /**
     * Keeps the last callback outcome: "success" with the exposed view, or "fail" followed by the
     * code.
     */
    private class Outcome : IGoRewardCallback {
        var result: String? = null
        var view: IExposeView? = null

        override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {
            result = "success"
            view = exposeView
        }

        override fun onFail(code: Int, msg: String?) {
            result = "fail $code"
        }
    }

    /** Opens the sign-in task with the server's detail answer holding [strategy]; returns the host's network. */
    private fun goSignIn(strategy: String, outcome: Outcome): TestHost {
        val host = TestHost(mapOf(
            "tasks/detail" to detailAnswer(strategy),
            "task/get_reward" to """{"code":"RC0","message":"ok","data":{"sign_in_detail":${days.format(true)},"task_done_popup":{}}}"""
        )).install()
        ServiceManager.getInstance().registerService(IWalletService::class.java, WalletService())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SigninHelper.fetchSigninDetail(activity, outcome)
        // The wait accepts any dialog that is showing; the tests then tell the strategies apart by
        // the dialog's type.
        TestHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return host
    }

    @Test
    fun theFirstStrategySignsAtOnceAndShowsTheProgress() {
        val outcome = Outcome()
        // With no task_strategy, the sign-in is claimed at once with a POST to get_reward and
        // shown with the treasure presenter.
        val host = goSignIn("", outcome)

        assertTrue(host.requests.map { "$it" }.contains("POST https://reward.test/reward/customer/task/get_reward"))
        val dialog = ShadowDialog.getLatestDialog() as SigninProgressDialog
        assertTrue(dialog.presenter is TreasureDialogPresenter)
        assertEquals("success", outcome.result)
        // The view handed to onSuccess is the progress dialog itself.
        assertEquals(dialog, outcome.view)
    }

    @Test
    fun theSecondStrategyOffersTheRadicalDialogFromTheStrategyTexts() {
        val outcome = Outcome()
        // Type 0 shows SignInDialog with display_top and display_bottom as its two texts, and
        // claims nothing until the user acts.
        val host = goSignIn(""","task_strategy":{"type":0,"display_top":"Watch and double","display_bottom":"Just sign"}""", outcome)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is SignInDialog)
        assertEquals("Watch and double", dialog.findViewById<TextView>(R.id.title_top)!!.text.toString())
        assertEquals("Just sign", dialog.findViewById<TextView>(R.id.tittle_msg)!!.text.toString())
        assertTrue(host.requests.none { it.url.contains("get_reward") })
        assertNull(outcome.result)
    }

    @Test
    fun theThirdStrategyGatesTheSignInBehindTheAdPresenter() {
        val outcome = Outcome()
        // Type 1 shows the progress dialog with SignInPresenter, again without any get_reward
        // request.
        val host = goSignIn(""","task_strategy":{"type":1}""", outcome)

        val dialog = ShadowDialog.getLatestDialog() as SigninProgressDialog
        assertTrue(dialog.presenter is SignInPresenter)
        assertTrue(host.requests.none { it.url.contains("get_reward") })
        assertNull(outcome.result)
    }

    @Test
    fun aDetailAnswerThatIsNotJsonFailsTheSignIn() {
        // Only tasks/detail is answered, and with HTML, so parsing fails and the callback gets
        // -100.
        TestHost(mapOf("tasks/detail" to "<html>")).install()
        val outcome = Outcome()
        SigninHelper.fetchSigninDetail(Robolectric.buildActivity(Activity::class.java).setup().get(), outcome)
        TestHost.waitUntil { outcome.result != null }

        assertEquals("fail -100", outcome.result)
    }
}
