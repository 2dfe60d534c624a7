/*
 * Checks whether a home-screen shortcut can be pinned and asks the launcher to pin it, through
 * Android's ShortcutManager. checkCanCreateShortcut turns the platform checks into an integer
 * status, and createLuckyCatShortcut builds the shortcut and sends the pin request. Both rely on
 * isShortcutExist, which scans the pinned shortcuts for a matching id. The pin request carries a
 * broadcast PendingIntent limited to the app's own package, and exceptions are logged rather than
 * thrown.
 */
package com.tt.ug.luckycat.game

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.utils.Logger

/**
 * 桌面快捷方式工具
 */
object ShortcutHelper {

    /**
     * Negative values are failure reasons and zero is success; checkCanCreateShortcut tests SDK,
     * then pin support, then existence, so the first failing check decides the code.
     */
    private const val RESULT_UNSUPPORTED_SDK = -1
    const val RESULT_EXISTS = -2
    private const val RESULT_PIN_UNSUPPORTED = -3

    const val RESULT_SUCCESS = 0
    private const val ACTION_CREATE_SHORTCUT = "com.bytedance.action.CREATE_SHORTCUT"
    const val SHORTCUT_ID = "luckyCatShortcut"
    const val RESULT_KEY = "createShortcutResultKey"


    const val TAG = "ShortcutHelper"

    /**
     * 检查快捷方式是否能够被固定，该方法在Android O上才会生效，其余版本返回RESULT_UNSUPPORTED_SDK
     *
     * @return 检查结果
     */
    @JvmStatic
    fun checkCanCreateShortcut(ctx: Context, shortcutId: String): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return RESULT_UNSUPPORTED_SDK//不支持
        }
        val shortcutManager = ctx.getSystemService(ShortcutManager::class.java)
        // A null manager and a false support flag both fall into this branch, because the
        // comparison is against true.
        if (shortcutManager?.isRequestPinShortcutSupported != true) {
            return RESULT_PIN_UNSUPPORTED//不支持
        }
        if (isShortcutExist(ctx, shortcutId)) {
            return RESULT_EXISTS
        }
        return RESULT_SUCCESS
    }

    /**
     * 创建快捷方式，若桌面上已经有相同id的快捷方式则不再创建。
     *
     * @param ctx             宿主上下文
     * @param targetIntent    快捷方式打开的Intent
     * @param shortcutId      快捷方式的id
     * @param shortLabel      用户可见的短名称
     * @param longLabel       用户可见的长名称
     * @param shortCutIconUri 用于标识快捷方式的图片(图片路径)，若为null或空则采用默认图片
     */
    @JvmStatic
    fun createLuckyCatShortcut(
        ctx: Context, targetIntent: Intent, shortcutId: String,
        shortLabel: String, longLabel: String, shortCutIconUri: String?
    ) {

        //如果已存在直接return
        if (isShortcutExist(ctx, shortcutId)) {
            // The existence check runs before the SDK gate, so on N_MR1 devices the pinned list is
            // still read even though nothing is created.
            Logger.i(TAG, "createLuckyCatShortcut: shortcut exist")
            return
        }
        // Below O the pin request API is unavailable, so the method does nothing and reports
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val shortcutManager = ctx.getSystemService(
                    ShortcutManager::class.java) ?: return
                val shortcutInfoBuilder = ShortcutInfo.Builder(ctx, shortcutId)
                    .setShortLabel(shortLabel)
                    .setLongLabel(longLabel)

                // A null or empty path falls back to the bundled drawable; any other value is
                // loaded as a file-path icon.
                val shortcutInfo = shortcutInfoBuilder.setIcon(if (shortCutIconUri == null || shortCutIconUri.isEmpty())
                    Icon.createWithResource(ctx, R.drawable.pangrowth_luckycat_shortcut)
                else
                    Icon.createWithFilePath(shortCutIconUri))
                    .setIntent(targetIntent)
                    .build()

                // 固定成功后发出的回调广播
                val shortcutIntent = Intent(ACTION_CREATE_SHORTCUT)
                // Setting the package limits delivery of the callback broadcast to receivers in
                // this app.
                shortcutIntent.setPackage(ctx.packageName)

                // Request code 0 with the same action means repeated calls resolve to the same
                // PendingIntent.
                val pendingIntent = PendingIntent.getBroadcast(
                    ctx, 0, shortcutIntent, PendingIntent.FLAG_IMMUTABLE)
                // This only asks the launcher to pin; the user may decline, and the broadcast is
                // sent only after pinning succeeds.
                shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.intentSender)
            } catch (e: Exception) {
                // Failures are only logged, so the caller cannot tell whether the request was
                // sent.
                Logger.i(TAG, "createLuckyCatShortcut error msg : " + e.message)
            }

        }
    }

    /**
     * Returns true only when a pinned shortcut has exactly this id; it returns false below N_MR1,
     * without a manager, with no pinned shortcuts, or on an exception.
     */
    fun isShortcutExist(ctx: Context, shortcutId: String): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                val shortcutManager = ctx.getSystemService(ShortcutManager::class.java)
                if (shortcutManager != null) {
                    var shortcutInfoList: List<ShortcutInfo>? = shortcutManager.pinnedShortcuts
                    shortcutInfoList = if (shortcutInfoList.isNullOrEmpty()) null else shortcutInfoList
                    shortcutInfoList?.forEach { shortcutInfo ->
                        if (shortcutInfo.id == shortcutId) {
                            // forEach is inline, so this return exits isShortcutExist directly.
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "checkShortcutExist error: " + e.message)
        }

        return false
    }
}
