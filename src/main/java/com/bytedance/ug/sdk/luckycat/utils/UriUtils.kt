package com.bytedance.ug.sdk.luckycat.utils

import android.net.Uri

/**
 * A LuckyCat url opens an SDK page: `luckycat://webview?url=<the page's http url>&…`, the other
 * parameters (such as hide_bar, hide_status_bar) saying how to show it.
 */
object UriUtils {
    internal const val LUCKYCAT_SCHEME = "luckycat"
    internal const val LUCKYCAT_HOST = "webview"
    internal const val ORIGIN_URL_KEY = "url"

    @JvmStatic
    fun isHttpUrl(url: String?): Boolean =
        url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))

    @JvmStatic
    fun isIntentUrl(url: String?): Boolean = url != null && url.startsWith("intent://", true)

    @JvmStatic
    fun isLuckyCatUrl(url: String?): Boolean = url != null && url.startsWith("$LUCKYCAT_SCHEME://", true)

    /** The page url that a LuckyCat url carries, or "" when it has none. */
    @JvmStatic
    fun getPolarisOriginUrl(uri: Uri): String = uri.getQueryParameter(ORIGIN_URL_KEY) ?: ""

    /** The LuckyCat url with its page url replaced by [originUrl], its other parameters kept. */
    @JvmStatic
    fun replaceOriginUrl(url: String, originUrl: String): String {
        val uri = Uri.parse(url)
        // The parameters are rebuilt in their order of first appearance. A name that appears more
        // than once keeps only its first value.
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            // originUrl is used only when the url already has a "url" parameter; otherwise none is
            // added.
            builder.appendQueryParameter(name, if (name == ORIGIN_URL_KEY) originUrl else uri.getQueryParameter(name))
        }
        return builder.build().toString()
    }
}
