/*
 * Hands out one cached ad loader per non-empty key, choosing the loader type at runtime by probing
 * which ad SDK class is on the classpath. getAdLoader checks the concurrent cache first. On a
 * miss, createAdLoader asks detectAdType for the SDK type, and a non-null loader is stored under
 * the key.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import android.util.Log
import com.bytedance.ug.sdk.luckycat.impl.ad.OpenAdLoader
import com.bytedance.ug.sdk.luckycat.impl.ad.OppoAdLoader
import java.util.concurrent.ConcurrentHashMap

/**
 * 广告加载器注册类
 * 根据当前可用的广告 SDK 创建 adLoader，并按 key 缓存
 */
object AdLoaderRegistry {
    private val loaderCache = ConcurrentHashMap<String, BaseAdLoader>()

    fun getAdLoader(key: String?): BaseAdLoader? {
        if (key == null || TextUtils.isEmpty(key)) {
            return null
        }

        // A null from createAdLoader (no SDK class found) is not cached, so detection runs again
        // on the next call for that key.
        return loaderCache[key] ?: createAdLoader(key)?.also {
            loaderCache[key] = it
        }
    }

    private fun createAdLoader(key: String): BaseAdLoader? {
        // The key plays no part in the choice: each key gets its own instance of the same detected
        // loader type.
        return when (val adType = detectAdType()) {
            AdType.OPEN -> OpenAdLoader()
            AdType.OPPO -> OppoAdLoader()
            else -> null
        }
    }

    // 通过检测广告 SDK 的类是否存在来判断接入的是哪种 SDK
    private fun detectAdType(): String? {
        // The open SDK class is tried first, so when both classes are present the OPEN loader is
        // chosen.
        return try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative")
            AdType.OPEN
        } catch (e: ClassNotFoundException) {
            Log.d("AdTypeUtils", "do not use open ad sdk")
            try {
                Class.forName("com.bykv.vk.openvk.TTVfNative")
                AdType.OPPO
            } catch (e1: ClassNotFoundException) {
                Log.d("AdTypeUtils", "do not use oppo ad sdk")
                null
            }
        }
    }

    object AdType {
        const val OPEN = "open"
        const val OPPO = "oppo"
    }
}
