/*
 * Initialises the LuckyCatConfigManager singleton before every test, with one TestHost serving as
 * both network and app config and url_request_version set to v2. The tests check how the manager
 * derives URLs from that config. The API base is the host's reward.test origin plus
 * luckycat/open/v2/, page URLs use luckycat/page/, and buildUrl merges the host's common query
 * with the SDK's parameters. Requests are run against the host's scripted answer and recorded, so
 * that their URLs and their error reporting can be checked.
 */
package com.tt.ug.luckycat.game

import android.net.Uri
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LuckyCatConfigManagerTest {

    /**
     * The same TestHost is both configs. The tests change its commonQuery and answer between
     * calls.
     */
    private val network = TestHost(extra = JSONObject().put("url_request_version", "v2"))
    private val manager = LuckyCatConfigManager.getInstance()
    /**
     * With url_request_version v2, v2 becomes part of every API URL.
     */
    private val api = "https://reward.test/luckycat/open/v2/"

    @Before
    fun setUp() {
        manager.init(RuntimeEnvironment.getApplication(), LuckyCatConfig.Builder()
            .setNetworkConfig(network)
            .setAppConfig(network)
            .build())
    }

    @Test
    fun apiAndPageUrlsComeFromTheHostsNetworkConfig() {
        assertEquals(api, manager.apiBaseUrl)
        assertEquals(api + "task/list", manager.taskListUrl)
        assertEquals(api + "take_cash/weixin_access_token", manager.weixinAccessTokenUrl)
        assertEquals("https://reward.test/luckycat/page/", manager.pageBaseUrl)
    }

    @Test
    fun buildUrlKeepsTheHostsParamsWithTheSdksAppId() {
        network.commonQuery = "aid=1&channel=test"
        val url = Uri.parse(manager.buildUrl("https://page.example.com/task", true))
        // The host sends aid=1 but the URL carries 2, so the SDK's own app id replaces the host's.
        // Other host params, such as channel, are kept.
        assertEquals("2", url.getQueryParameter("aid"))
        assertEquals("test", url.getQueryParameter("channel"))
        assertEquals("3.0.0", url.getQueryParameter("luckycat_version_name"))
        // Without the host's params the SDK's own start the query.
        network.commonQuery = null
        assertTrue(manager.buildUrl("https://page.example.com/task", true)
            .startsWith("https://page.example.com/task?luckycat_version_name=3.0.0&"))
    }

    @Test
    fun requestsStartTheirQueryOnTheBareApiUrl() {
        network.answer = """{"err_no":0,"data":{}}"""
        GetPolarisPageRequest("home", null).run()
        InitSettingRequest(null).run()
        RedPacketRequest(null).run()
        // The three requests were recorded in order. Destructuring throws if fewer than three were
        // made.
        val (page, settings, popup) = network.requests.map { Uri.parse(it.url) }
        // substringBefore drops the query, so the path must equal the bare API URL.
        assertEquals(api + "task/list", page.toString().substringBefore('?'))
        assertEquals("home", page.getQueryParameter("polaris_page"))
        assertEquals(api + "widget/kvs", settings.toString().substringBefore('?'))
        // keys is a comma-separated list of settings names that starts with next_req_interval.
        assertTrue(settings.getQueryParameter("keys")!!.startsWith("next_req_interval,"))
        assertEquals(api + "popup/get", popup.toString().substringBefore('?'))
        assertEquals(listOf("my_tab", "my_tab"), listOf(popup.getQueryParameter("key"), popup.getQueryParameter("page")))
    }

    @Test
    fun aRequestReportsEmptyFailedAndDatalessAnswers() {
        val results = ArrayList<String>()
        val callback = object : IRequestNetworkCallback {
            override fun onSuccess(data: JSONObject) { results.add("data $data") }
            override fun onFailed(errorCode: Int, errMsg: String) { results.add("$errorCode $errMsg") }
        }
        // Four answers in turn: empty, an error code, success without data, and success with data.
        for (answer in listOf("", """{"err_no":10,"err_tips":"busy"}""", """{"err_no":0}""", """{"err_no":0,"data":{"a":1}}""")) {
            network.answer = answer
            GetPolarisPageRequest("", callback).run()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Empty and dataless answers map to 90001 and 90002. A server error passes its err_no and
        // err_tips through unchanged.
        assertEquals(listOf("90001 response empty", "10 busy", "90002 data empty", """data {"a":1}"""), results)
        // An empty polaris_page adds no query, so the last URL is the bare task list URL.
        assertEquals(api + "task/list", network.requests.last().url)
    }
}
