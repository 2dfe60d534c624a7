/*
 * Handles the JS bridge call "luckycatAppCommonParams" and returns one flat map of string values.
 * The map holds the config manager's common params, serialized common headers, the BrowserPage's
 * webview params and attach and visibility state, the current settings and the AB key info. A
 * BrowserPage must be supplied through contextProviderFactory, or the call fails.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.BrowserPage
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.SettingsManager

import org.json.JSONObject

class AppCommonParamsMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatAppCommonParams"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val page = contextProviderFactory?.provideInstance(BrowserPage::class.java)
        if (page == null) {
            onFailure(callback, 0, "page not provided in host")
            return
        }
        val result = mutableMapOf<String, String>()
        // Common params are put into result first, so the fixed keys written below overwrite any
        // of them that have the same names.
        LuckyCatConfigManager.getInstance().putCommonParams(result, false)
        val commonHeaders = LuckyCatConfigManager.getInstance().commonHeaders
        if (commonHeaders != null) {
            // The headers are passed as a single JSON-object string, and the key is left out when
            // there are no headers.
            result["pangrowth_headers"] = JSONObject(commonHeaders).toString()
        }

        // 补充页面相关字段
        val pageStats = page.pageStats
        // The key is always present and is an empty string when the page has no stats.
        result["pangrowth_webview_common_params"] = pageStats?.getCommonParams()?.toString() ?: ""
        val settings = SettingsManager.currentSettings
        result["pangrowth_init_data"] = settings?.toString() ?: ""
        val pageInfo = JSONObject()
        pageInfo.put("page_is_attach", page.isAttached)
        pageInfo.put("page_visibility", page.visibility)
        // The page state is nested as a JSON string, for example
        // {"page_is_attach":true,"page_visibility":...}.
        result["page_status"] = pageInfo.toString()
        result["pangrowth_key_info"] = LuckyCatConfigManager.getInstance().abKeyInfo

        // The map is cast from String values to Any because onSuccess takes a MutableMap<String,
        // Any>.
        onSuccess(callback, result as MutableMap<String, Any>, "success")
    }
}
