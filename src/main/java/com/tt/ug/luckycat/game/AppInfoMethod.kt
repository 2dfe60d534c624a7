/*
 * Answers the "luckycatGetAppInfo" bridge call with a map of app, device, network and screen facts
 * read from the host. handle asks contextProviderFactory for a Context and, optionally, an
 * Activity. Without a Context it reports failure with code 0; otherwise it fills the map and
 * passes it to onSuccess. Pixel sizes from resources, UIUtils and the window are turned into dp by
 * convertPxToDp. getSafeArea reuses getStatusBarHeight and getScreenHeight, so its margins use the
 * same dp scale.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.telephony.TelephonyManager
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.utils.NetworkUtils
import com.bytedance.ug.sdk.luckycat.utils.UIUtils
import org.json.JSONObject

class AppInfoMethod:XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatGetAppInfo"
    }
    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        // handle JSB call here
        contextProviderFactory?.provideInstance(Context::class.java)?.also { ctx ->
            val activity = contextProviderFactory?.provideInstance(Activity::class.java)
            // A LinkedHashMap keeps keys in insertion order, so the result lists fields in the
            // order they are put below.
            val appInfo = LinkedHashMap<String, Any>()
            appInfo["appID"] = LuckyCatConfigManager.getInstance().appId
            // 获取应用名称
            appInfo["appName"] = getAppName(ctx)
            // 获取应用版本
            appInfo["appVersion"] = getAppVersion(ctx)
            // 系统版本
            appInfo["osVersion"] = Build.VERSION.RELEASE
            // devicePlatform
            appInfo["devicePlatform"] = "android"
            // 获取设备ID
            appInfo["deviceID"] = LuckyCatConfigManager.getInstance().deviceId
            // 手机型号
            appInfo["deviceModel"] = Build.MODEL
            // 网络类型
            appInfo["netType"] = NetworkUtils.getNetworkTypeFast(ctx).name
            // 网络类型
            appInfo["networkType"] = getNetworkType(ctx)
            // 获取屏幕方向
            appInfo["screenOrientation"] = getScreenOrientation(ctx)
            // 状态栏高度
            appInfo["statusBarHeight"] = convertPxToDp(getStatusBarHeight(ctx).toDouble(),ctx)
            // 屏幕宽度
            appInfo["screenWidth"] = getScreenWidth(ctx)
            // 屏幕高度
            appInfo["screenHeight"] = getScreenHeight(ctx)
            // 安全区域
            getSafeArea(activity,ctx)?.also {
                // The array order is left, top, right, bottom. The whole key is left out when
                // getSafeArea returns null, which happens when no Activity was provided.
                appInfo["safeArea"] = JSONObject().apply {
                    put("marginLeft", it[0])
                    put("marginTop", it[1])
                    put("marginRight", it[2])
                    put("marginBottom", it[3])
                }
            }
            // 运营商
            appInfo["carrier"] = getCarrierName(ctx)
            // 是否 32 位
            appInfo["is32Bit"] = is32Bit()
            // 安装 ID
            appInfo["installID"] = LuckyCatConfigManager.getInstance().installId
            onSuccess(callback, appInfo, "success")
        } ?: kotlin.run {
            // Reached when the factory is null or yields no Context; the map is never built in
            // that case.
            onFailure(callback, 0, "context not provided in host")
        }
    }

    fun getCarrierName(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkOperatorName
    }

    fun getAppVersion(context: Context): String {
        return try {
            // A null versionName falls back to "", and any Throwable, such as a package that
            // cannot be found, also yields "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (t: Throwable) {
            t.printStackTrace()
            ""
        }
    }

    fun getAppName(context: Context): String {
        val applicationInfo: ApplicationInfo = context.applicationInfo
        val labelRes = applicationInfo.labelRes
        // labelRes is 0 when the label is not a string resource, so the literal nonLocalizedLabel
        // is used instead.
        return if (labelRes == 0) {
            applicationInfo.nonLocalizedLabel.toString()
        } else {
            context.getString(labelRes)
        }
    }

    /**
     * 返回状态栏高度（像素）
     */
    private fun getStatusBarHeight(context: Context): Int {
        // Looks up the framework dimen by name at runtime; getDimensionPixelSize returns it in
        // pixels.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 横竖屏 回调参数的格式为 `portrait`或`landscape`
     */
    private fun getScreenOrientation(context: Context): String {
        // Every orientation other than portrait, including undefined, is reported as "landscape".
        return when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                "portrait"
            }
            else -> {
                "landscape"
            }
        }
    }

    private fun getScreenHeight(context: Context): Int {
        // 判断是否为横屏
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenWidth = convertPxToDp(UIUtils.getScreenWidth().toDouble(),context)
        val screenHeight = convertPxToDp(UIUtils.getScreenHeight().toDouble(),context)

        // 根据横竖屏获取屏幕宽高
        return if (isLandscape) {
            // In landscape the height is the smaller dimension, and in portrait the larger one.
            // The result therefore follows the current orientation however UIUtils orders them.
            // Example: 1080x2340 px at density 3 gives 360 and 780 dp, so portrait height is 780
            // and landscape height is 360.
            screenHeight.coerceAtMost(screenWidth)
        } else {
            screenWidth.coerceAtLeast(screenHeight)
        }
    }

    private fun getScreenWidth(context: Context): Int {
        // 判断是否为横屏
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenWidth = convertPxToDp(UIUtils.getScreenWidth().toDouble(),context)
        val screenHeight = convertPxToDp(UIUtils.getScreenHeight().toDouble(),context)

        // 根据横竖屏获取屏幕宽高
        return if (isLandscape) {
            // Mirrors getScreenHeight: the larger dimension in landscape and the smaller one in
            // portrait.
            screenWidth.coerceAtLeast(screenHeight)
        } else {
            screenWidth.coerceAtMost(screenHeight)
        }
    }

    private fun getNetworkType(context: Context): String {
        // Several subtypes collapse to one label, and any value not listed gives "unknown".
        return when(NetworkUtils.getNetworkTypeFast(context)){
            NetworkUtils.NetworkType.NONE -> "none"
            NetworkUtils.NetworkType.MOBILE -> "mobile"
            NetworkUtils.NetworkType.MOBILE_2G -> "2g"
            NetworkUtils.NetworkType.MOBILE_3G -> "3g"
            NetworkUtils.NetworkType.MOBILE_3G_H -> "3g"
            NetworkUtils.NetworkType.MOBILE_3G_HP -> "3g"
            NetworkUtils.NetworkType.MOBILE_4G -> "4g"
            NetworkUtils.NetworkType.MOBILE_5G -> "5g"
            NetworkUtils.NetworkType.WIFI -> "wifi"
            NetworkUtils.NetworkType.WIFI_24GHZ -> "wifi"
            NetworkUtils.NetworkType.WIFI_5GHZ -> "wifi"
            else -> "unknown"
        }
    }

    private fun getSafeArea(activity: Activity?,ctx: Context):Array<Int>?{
        activity?.also {
            val safeArea: Array<Int>
            val isLandscape = it.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // 获取状态栏高度
            val statusBarHeight = getStatusBarHeight(ctx)
            // 获取底部区域高度
            val rect = Rect()
            // Fills rect, in pixels, with the part of the window not covered by system
            // decorations.
            it.window.decorView.getWindowVisibleDisplayFrame(rect)
            val statusBarToDpHeight = convertPxToDp(statusBarHeight.toDouble(),ctx)
            val decorViewHeight = convertPxToDp(it.window.decorView.height.toDouble(),activity)
            var top = convertPxToDp(rect.top.toDouble(),ctx)
            var bottom = convertPxToDp(rect.bottom.toDouble(),ctx)
            // When the decor view has height 0 and the frame starts at 0, both edges are shifted
            // down by the status bar height. Example: status bar 24 dp and frame 0..756 dp become
            // 24..780.
            if(decorViewHeight == 0 && top == 0) {
                top += statusBarToDpHeight
                bottom += statusBarToDpHeight
            }
            // The gap between the visible frame's bottom and the screen height in dp, e.g. 780 -
            // 756 = 24. A negative gap is clamped to 0 below.
            val bottomHeight = getScreenHeight(it) - bottom

            if (isLandscape) {
                // In landscape the status bar height goes to the first slot (marginLeft) and the
                // bottom gap to the second (marginTop); the other slots are 0.
                safeArea = arrayOf(statusBarToDpHeight,0.coerceAtLeast(bottomHeight),0,0)
            } else {
                // 竖屏,状态栏高度加，底部安全区域高度加
                safeArea = arrayOf(0,statusBarToDpHeight,0,0.coerceAtLeast(bottomHeight))
            }
            return safeArea
        }
        return null
    }
    private fun convertPxToDp(pxValue: Double, ctx: Context): Int {
        val dp = pxValue / ctx.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest whole number. Example: 75 px at
        // density 2 is 37.5 dp, and 37.5 + 0.5 = 38.
        return (dp + 0.5f).toInt()
    }

    private fun is32Bit(): Boolean {
        var is32bit = false
        // Below API 21 the method returns false without checking. From API 21 on, a device counts
        // as 32-bit when it lists no 64-bit ABIs.
        if (Build.VERSION.SDK_INT >= 21) {
            val abis = Build.SUPPORTED_64_BIT_ABIS
            is32bit = abis.isEmpty()
        }
        return is32bit
    }
}
