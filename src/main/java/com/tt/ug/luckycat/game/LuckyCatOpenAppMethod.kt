/*
 * Handles a bridge call that opens another app by package name. If the package is installed, its
 * launch intent is started; otherwise the store details page for that package is opened. handle
 * stores the package name in a field that launchApp and openMarket read afterwards, so handle must
 * set it before calling either. Both outcomes succeed the callback: code 1 with result true after
 * a launch, code 0 with result false otherwise.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import org.json.JSONObject

class LuckyCatOpenAppMethod : XCoreBridgeMethod() {

    /**
     * Overwritten by each handle call and read by launchApp and openMarket.
     */
    private var packageName: String? = null
    /**
     * This is the application context taken at construction, so the intents started from it carry
     * FLAG_ACTIVITY_NEW_TASK.
     */
    val context: Context = LuckyCatConfigManager.getInstance().application

    override fun getName(): String {
        return "luckycatOpenApp"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val data = params.getMap("data")
        val json: JSONObject? = if (data != null) XReadableJSONUtils.xReadableMapToJSONObject(data) else null
        // This is null when "data" is missing, and "" when the key is absent, because optString
        // returns an empty string.
        packageName = json?.optString("packageName")
        val result = LinkedHashMap<String, Any>()
        if (isPackageInstalled(packageName)) {
            launchApp()
            result["code"] = 1
            result["result"] = true
            onSuccess(callback, result)
        } else {
            // Also reached when the name is empty; openMarket then returns early, so the callback
            // reports code 0 without opening anything.
            openMarket()
            result["code"] = 0
            result["result"] = false
            onSuccess(callback, result)
        }
    }

    private fun isPackageInstalled(packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        val pm = context.packageManager
        return try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, and the !!
            // holds because null or empty names returned false above.
            val ai = pm.getApplicationInfo(packageName!!, 0)
            ai.toString().isNotEmpty()
        } catch (e: PackageManager.NameNotFoundException) {
            // not installed
            false
        }
    }

    private fun launchApp() {
        val pm = context.packageManager
        // A package with no launch activity gives null here, so nothing starts, yet handle still
        // reports code 1.
        val intent = pm.getLaunchIntentForPackage(packageName!!) ?: return
        intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun openMarket() {
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        val uri = Uri.parse("market://details?id=" + packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

}
