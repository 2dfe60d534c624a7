package com.bytedance.ug.sdk.luckycat.api.utils

import android.content.pm.PackageManager
import com.tt.ug.luckycat.game.LuckyCatConfigManager

object ToolUtils {
    /**
     * Whether an app with this package name is installed on the device.
     */
    fun isInstalledApp(packageName: String): Boolean {
        return try {
            // Only NameNotFoundException means false; from Android 11, packages not visible to
            // this app also count as missing.
            LuckyCatConfigManager.getInstance().context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
