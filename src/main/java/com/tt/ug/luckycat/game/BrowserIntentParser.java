package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserActivity;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;

/**
 * Turns the query parameters of a page url into what the browser screen and the page read: the
 * screen's intent extras (title, bars, back button) and the page's bundle (background colour, text
 * zoom, web title). Flags count as set for "1" or "true".
 */
public class BrowserIntentParser {

    private static final String[] SCREEN_FLAGS = {
            "hide_bar", "hide_status_bar", "hide_more", "hide_back_button", "disableHistory"
    };
    private static final String[] SCREEN_VALUES = {
            "title", "status_bar_text_color", "status_bar_bg_color",
            "back_button_color", "back_button_icon", "back_button_position"
    };
    private static final String WEB_TITLE_FLAG = "bundle_user_webview_title";
    private static final String[] WEBVIEW_VALUES = {"webview_bg_color", "webview_text_zoom"};

    /**
     * The browser screen's intent for a LuckyCat url, or null when it carries no http page url.
     */
    public static Intent parseBrowserIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, LuckyCatBrowserActivity.class);
        // The data is set first so that a plain http uri stays as the data. applyUriParams swaps
        // in the carried page url for a LuckyCat url.
        intent.setData(uri);
        applyUriParams(intent, uri);
        // A LuckyCat url without a "url" parameter yields empty data and so returns null here, as
        // does any non-http page.
        if (!UriUtils.isHttpUrl(intent.getDataString())) {
            return null;
        }
        return intent;
    }

    /**
     * Puts the url's screen and page parameters into the intent's extras. For a LuckyCat url the
     * page url that it carries becomes the intent's data, since the screen loads its data.
     */
    public static void applyUriParams(Intent intent, Uri uri) {
        if (UriUtils.isLuckyCatUrl(uri.toString())) {
            intent.setData(Uri.parse(UriUtils.getPolarisOriginUrl(uri)));
        }
        for (String key : SCREEN_FLAGS) {
            // Parameters are read from the uri that was passed in, for a LuckyCat url its outer
            // query, not from the page url that became the data.
            String value = uri.getQueryParameter(key);
            if (value != null) {
                // Only flags that are present are put. A present flag other than 1 or true is put
                // as false, so for the reader an absent flag and false differ.
                intent.putExtra(key, isSet(value));
            }
        }
        String webTitle = uri.getQueryParameter(WEB_TITLE_FLAG);
        if (webTitle != null) {
            intent.putExtra(WEB_TITLE_FLAG, isSet(webTitle));
        }
        for (String key : SCREEN_VALUES) {
            String value = uri.getQueryParameter(key);
            // Empty values are skipped, just like absent ones.
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra(key, value);
            }
        }
        // Page values also go into the screen's extras, not only into the page's bundle.
        for (String key : WEBVIEW_VALUES) {
            String value = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra(key, value);
            }
        }
    }

    /**
     * Puts the url's page parameters into the page's bundle.
     */
    public static void applyWebViewParams(Bundle bundle, String url) {
        // Unlike applyUriParams, this reads the page url's own query.
        Uri uri = Uri.parse(url);
        String webTitle = uri.getQueryParameter(WEB_TITLE_FLAG);
        if (webTitle != null) {
            bundle.putBoolean(WEB_TITLE_FLAG, isSet(webTitle));
        }
        for (String key : WEBVIEW_VALUES) {
            String value = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                bundle.putString(key, value);
            }
        }
    }

    private static boolean isSet(String value) {
        // "1" must match exactly, while "true" may be in any case; "0", "yes" or "" count as
        // false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
