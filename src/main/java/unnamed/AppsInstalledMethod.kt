/*
 * Bridge method that reports, for each string in the caller's "pkg_list" array, whether it is
 * installed. It answers with an "apps_installed" JSON object mapping each entry to 1 or 0. One
 * exact Alipay scheme string is checked through AlipayAuth, and every other entry through
 * ToolUtils.
 */
package unnamed

import android.text.TextUtils

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.bytedance.ug.sdk.luckycat.api.utils.ToolUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.AlipayAuth

import org.json.JSONObject

class AppsInstalledMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatAppsInstalled"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val pkgListArray = params.getArray("pkg_list")
        if (pkgListArray == null) {
            // A missing list fails with code 0 before any lookup runs.
            onFailure(callback, 0, "pkg_list not provided")
            return
        }
        val list = XReadableJSONUtils.xReadableArrayToJSONArray(pkgListArray)
        val result = mutableMapOf<String, Any>()
        try {
            val installedApps = JSONObject()
            var index = 0
            val size = list.length()
            while (index < size) {
                val item: String = list.getString(index)
                // 支付宝的 scheme 单独判断安装状态
                val isInstalled: Boolean
                // The match is exact, so a different case or an added suffix falls through to
                // ToolUtils.
                if (TextUtils.equals(item, "alipays://platformapi/startApp")) {
                    isInstalled = AlipayAuth.isAlipayInstalled(LuckyCatConfigManager.getInstance().context)
                } else {
                    isInstalled = ToolUtils.isInstalledApp(item)
                }
                // Entries become keys, so duplicates collapse: ["a","a"] yields a single "a"
                // entry.
                installedApps.put(item, if (isInstalled) 1 else 0)
                index++
            }
            result.put("apps_installed", installedApps)
            onSuccess(callback, result, "success")
        } catch (t: Throwable) {
            // Any throwable, including one from a lookup, discards partial results and fails with
            // code 0, using an empty message when the throwable has none.
            onFailure(callback, 0, t.message ?: "")
        }
    }
}
