/*
 * Exposes a bridge call named luckycatNativeView that asks the hosting BrowserPage to render a
 * native ad view described by the call's params. checkParams must run first: it converts the
 * params to a RenderObject through a Gson round trip and stores it in the renderObject field. It
 * rejects the object unless action and view_id are set, and, when action is "show", unless ad_rit
 * is set and bounds have a positive width. handle then passes that object to renderAd. The
 * listener maps status 1 to onSuccess and any other status to onFailure, both carrying a nested
 * data map.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.browser.RenderObject
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.google.gson.Gson

/**
 * 原生渲染方式
 */
class NativeViewMethod : XCoreBridgeMethod() {
    private val tag = "NativeRenderingMethod"
    /**
     * Set by each checkParams call and read in handle right after, so one instance holds only the
     * latest call's render request.
     */
    private var renderObject: RenderObject? = null
    private val gson = Gson()
    private val isEmptyString: (String?) -> Boolean = {
        TextUtils.isEmpty(it)
    }

    override fun getName(): String {
        return "luckycatNativeView"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        if (!checkParams(params)) {
            onFailure(callback, 0, "Absent necessary data.")
            return
        }

        val browserPage: BrowserPage? = contextProviderFactory?.provideInstance(
            BrowserPage::class.java
        )

        if (browserPage != null) {

            // The non-null assertion holds because checkParams returns true only after
            // renderObject has been set.
            browserPage.renderAd(renderObject!!, object : RenderObject.RenderResultListener {
                override fun result(
                    viewId: String,
                    action: String,
                    status: Int,
                    hitCache: Boolean,
                    code: Int,
                    msg: String
                ) {
                    // Only status 1 counts as success; e.g. status 0 with code 40 fails with
                    // sdk_error_code 40 alongside the view id, action, status and hit_cache.
                    if (status == 1) {
                        onSuccess(
                            callback,
                            toResultMap(viewId, action, status).apply {
                                put(
                                    "hit_cache",
                                    hitCache
                                )
                            })
                    } else {
                        onFailure(
                            callback,
                            0,
                            "Render view failed.",
                            toResultMap(viewId, action, status)
                                .apply { put("sdk_error_code", code) }
                                .apply { put("error_msg", code) }
                                .apply { put("hit_cache", hitCache) }
                        )
                    }
                }

            })
        } else {
            onFailure(callback, 0, "page not provided in host")
        }
    }

    /**
     * Wraps the view fields in a "data" entry, e.g. {data: {view_id: "v1", action: "show", status:
     * 1}}.
     */
    private fun toResultMap(viewId: String, action: String, status: Int): MutableMap<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("data",
                mutableMapOf<String, Any>().apply {
                    put("view_id", viewId)
                    put("action", action)
                    put("status", status)
                })
        }
    }

    private fun checkParams(params: XReadableMap): Boolean {
        renderObject = params.toMap()?.run {
            // Serializing the map to JSON and parsing it back lets Gson fill RenderObject's fields
            // from matching keys.
            gson.toJson(this)
        }?.let {
            gson.fromJson(it, RenderObject::class.java)
        }
        if (renderObject == null) {
            Logger.e(tag, "Render object is null.")
            return false
        }

        if (isEmptyString(renderObject?.action) || isEmptyString(renderObject?.view_id)) {
            Logger.e(tag, "Render action or view id is null.")
            return false
        }

        if (renderObject?.action == "show" && (isEmptyString(renderObject?.ad_rit) || renderObject!!.bounds == null || renderObject!!.bounds!!.width <= 0)) {
            Logger.e(tag, "Render rit or bounds is null.")
            return false
        }

        return true
    }
}
