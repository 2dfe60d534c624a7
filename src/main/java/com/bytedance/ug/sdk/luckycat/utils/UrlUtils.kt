package com.bytedance.ug.sdk.luckycat.utils

import android.net.Uri
import android.util.Pair
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import java.net.URLEncoder

object UrlUtils {
    private const val PROD_API_HOST = "prod-api.example"
    private const val TEST_API_HOST = "test-api.example"

    /** Page type of the task tab page. */
    private const val PAGE_TYPE_TASK = 2

    /** Page type of the withdraw page. */
    private const val PAGE_TYPE_WITHDRAW = 9

    /** The url with each parameter added to its query (encoded); entries without a key are skipped. */
    @JvmStatic
    fun appendParams(url: String?, params: Map<out String?, String?>?): String {
        // A null or empty url gives "", and an empty params map leaves the url unchanged.
        if (url.isNullOrEmpty() || params.isNullOrEmpty()) {
            return url ?: ""
        }
        val builder = Uri.parse(url).buildUpon()
        for ((key, value) in params) {
            if (key != null) {
                // A null value is added as an empty parameter, "key=".
                builder.appendQueryParameter(key, value ?: "")
            }
        }
        return builder.build().toString()
    }

    /** The url with the value of query parameter [key] replaced by [value]. */
    @JvmStatic
    fun replace(url: String, key: String, value: String): String {
        // Every occurrence of the key is replaced, up to the next '&' or '#'. A url without the
        // key is returned unchanged. For example, "a?k=1&k=2" with value "x y" gives
        // "a?k=x%20y&k=x%20y".
        return Regex("([?&]" + Regex.escape(key) + "=)[^&#]*").replace(url) {
            it.groupValues[1] + Uri.encode(value)
        }
    }

    /** `name=value&…`, both encoded with [encoding]. */
    @JvmStatic
    fun format(parameters: List<Pair<String, String>>, encoding: String): String {
        return parameters.joinToString("&") {
            // URLEncoder writes a space as '+'. An unknown encoding name throws
            // UnsupportedEncodingException.
            URLEncoder.encode(it.first, encoding) + "=" + URLEncoder.encode(it.second, encoding)
        }
    }

    /** With the test environment (BOE) on, requests go to the test API host instead of production. */
    @JvmStatic
    fun replaceBoeHost(url: String, isBoe: Boolean): String {
        // This is a plain substring replace, so the host text is swapped wherever it appears in
        // the url, including in the query.
        return if (isBoe) url.replace(PROD_API_HOST, TEST_API_HOST) else url
    }

    /** Whether the url is the task page (path ending in page/task). */
    @JvmStatic
    fun isTaskPageUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // Trailing slashes are trimmed, so ".../page/task/" counts. The query and fragment are not
        // part of the path.
        return Uri.parse(url).path?.trimEnd('/')?.endsWith("/page/task") == true
    }

    /**
     * The url that opens [model]: its url, or the page its page type names; an http page becomes a
     * LuckyCat url carrying how to show it; other schemas (intent://, luckycat://) are kept as they are.
     */
    @JvmStatic
    fun toSchema(model: SchemaModel, pageBaseUrl: String, taskTabUrl: String): String {
        // A url that is given wins over the page type. An unknown page type gives "", which is
        // returned unchanged below.
        var url: String = model.url ?: ""
        if (url.isEmpty()) {
            url = when (model.pageType) {
                PAGE_TYPE_TASK -> taskTabUrl
                // pageBaseUrl must end in '/', since "page/withdraw" is appended directly.
                PAGE_TYPE_WITHDRAW -> pageBaseUrl + "page/withdraw"
                else -> ""
            }
        }
        if (!UriUtils.isHttpUrl(url)) {
            return url
        }
        // Keeping '%' lets an already encoded url pass unchanged instead of having its escapes
        // encoded again.
        if (model.isNeedEncode) {
            // A url given raw, e.g. with spaces or Chinese, is percent-encoded; its delimiters stay.
            url = Uri.encode(url, ":/?#[]@!$&'()*+,;=%")
        }
        // The builder encodes the page url once more as a query value; getPolarisOriginUrl decodes
        // it back.
        val builder = Uri.Builder()
            .scheme(UriUtils.LUCKYCAT_SCHEME)
            .authority(UriUtils.LUCKYCAT_HOST)
            .appendQueryParameter(UriUtils.ORIGIN_URL_KEY, url)
        // Only flags that are set are added, so an absent parameter means off.
        if (model.isHideBar) {
            builder.appendQueryParameter("hide_bar", "1")
        }
        if (model.isHideStatusBar) {
            builder.appendQueryParameter("hide_status_bar", "1")
        }
        return builder.build().toString()
    }
}
