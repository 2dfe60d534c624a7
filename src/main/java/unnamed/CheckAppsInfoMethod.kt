/*
 * Handles the JS bridge call "luckycatCheckAppsInfo": for each package name in pkg_list it looks
 * up the PackageManager and reports the version and whether the app is usable. It needs a Context
 * from the host and a pkg_list array, and fails without either. Results go under "apps_info" as an
 * object keyed by package name.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger

import org.json.JSONArray
import org.json.JSONObject

class CheckAppsInfoMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatCheckAppsInfo"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.d("js-bridge", "$name called with params $params")
        val context: Context? = contextProviderFactory?.provideInstance(Context::class.java)
        if (context == null) {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        val pkgListArray = params.getArray("pkg_list")
        if (pkgListArray == null) {
            onFailure(callback, 0, "pkg_list not provided")
            return
        }
        // If the conversion returns null, the call still succeeds, but with an empty map and no
        // "apps_info" key.
        val list: JSONArray? = XReadableJSONUtils.xReadableArrayToJSONArray(pkgListArray)
        val result = mutableMapOf<String, Any>()
        try {
            val appsInfo = JSONObject()
            if (list != null) {
                var i = 0
                val len = list.length()
                while (i < len) {
                    val currentApp = JSONObject()
                    val pkg: String = list.getString(i)
                    // An empty name is not looked up, but it still gets an entry with an empty
                    // object.
                    if (!TextUtils.isEmpty(pkg)) {
                        try {
                            // A package that is not installed makes getPackageInfo throw, and the
                            // inner catch records is_install 0 for that package only.
                            val packageInfo = context.packageManager.getPackageInfo(pkg, 0)
                            if (packageInfo != null) {
                                // On API 28 and above the long version code is used; older
                                // releases only have the int versionCode.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    currentApp.put("version_code", packageInfo.longVersionCode)
                                } else {
                                    currentApp.put("version_code", packageInfo.versionCode)
                                }
                                currentApp.put("version_name", packageInfo.versionName)
                                // An installed but disabled app reports is_install 0 while still
                                // carrying its version fields.
                                currentApp.put("is_install", if (packageInfo.applicationInfo?.enabled == true) 1 else 0)
                            } else {
                                currentApp.put("is_install", 0)
                            }
                        } catch (e: Exception) {
                            currentApp.put("is_install", 0)
                        }
                    }
                    // Duplicate names in pkg_list write to the same key, so the last entry wins.
                    appsInfo.put(pkg, currentApp)
                    i++
                }
                result.put("apps_info", appsInfo)
            }
            onSuccess(callback, result, "success")
        } catch (t: Throwable) {
            // Any other exception in the loop fails the whole call with its message, or with an
            // empty string when there is none.
            onFailure(callback, 0, t.message ?: "")
        }
    }
}
