/*
 * Keeps WebView cookies for the single domain in DOMAIN as a key-to-value map. Each public write
 * reads the domain's current cookies through getCookies, merges its change into that map and hands
 * the whole map to saveCookies. saveCookies writes every pair with a non-empty value back and then
 * flushes. Both the read and the write do nothing while LuckyCatConfigManager has no context, so
 * calls made before the config is set up are dropped.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Cookie帮助类
 */
public class CookieHelper {

    public static String TAG = "LuckyCatCookieManager";

    /**
     * Cookie 的域名
     */
    public static String DOMAIN = ".sdk-host.example";
    /**
     * CookieKey Token id
     */
    public static String TOKEN_KEY = "luckycat_token";

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static CookieHelper INSTANCE = new CookieHelper();

    public static CookieHelper getInstance() {
        return INSTANCE;
    }

    private CookieHelper() {
    }

    /**
     * @brief 设置Cookie中的Token
     */
    public void setToken(String token) {
        // A null map means either no context or no cookie stored for the domain yet; both cases
        // start from an empty map, so the token is still written once a context exists.
        Map<String, String> cookies = getCookies();
        if (cookies == null) {
            cookies = new HashMap<String, String>();
        }
        cookies.put(TOKEN_KEY, token);
        saveCookies(cookies);
    }

    /**
     * @brief 设置Cookie
     */
    public void setCookies(Map<String, String> params) {
        Map<String, String> cookies = getCookies();
        if (cookies == null) {
            cookies = new HashMap<>();
        }
        // Keys in params replace any cookie of the same name; keys not in params keep their
        // current value and are written again.
        for (String key : params.keySet()) {
            cookies.put(key, params.get(key));
        }
        saveCookies(cookies);
    }

    /**
     * @brief 获取域名下的全部Cookie
     */
    private Map<String, String> getCookies() {
        Context context = LuckyCatConfigManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        // CookieManager returns the pairs as one string such as "a=1; b=2", which the code below
        // splits on ";".
        String cookiesStr = CookieManager.getInstance().getCookie(DOMAIN);
        if (TextUtils.isEmpty(cookiesStr)) {
            return null;
        }

        String[] cookiesArray = cookiesStr.split(";");
        if (cookiesArray == null || cookiesArray.length == 0) {
            return null;
        }

        Map<String, String> cookies = new HashMap<>();
        for (String cookie : cookiesArray) {
            // Only entries with exactly one "=" are kept: " a=1" trims and splits into a and 1,
            // while "b=x=y" gives three parts and "c=" gives one, since split drops the trailing
            // empty string, so both are left out of the map.
            String[] kv = cookie.trim().split("=");
            if (kv != null && kv.length == 2) {
                cookies.put(kv[0], kv[1]);
            }
        }
        return cookies;
    }

    private void saveCookies(Map<String, String> cookies) {
        Context context = LuckyCatConfigManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        for (String key : cookies.keySet()) {
            // Pairs with an empty value are skipped and never passed to setCookie.
            if (cookies.get(key).isEmpty()) {
                continue;
            }
            cookieManager.setCookie(DOMAIN, key + "=" + cookies.get(key));
        }

        // flush pushes cookies to persistent storage on API 21 and later; older versions go
        // through CookieSyncManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        Logger.d(TAG, "set cookies: " + CookieManager.getInstance().getCookie(DOMAIN));
    }

    /**
     * @brief 清除某个Key的Cookie
     */
    public void removeCookie(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Map<String, String> cookies = getCookies();
        if (cookies == null) {
            cookies = new HashMap<>();
        }
        // An absent key is not added; the map read from the domain is still written back as it
        // was.
        if (cookies.containsKey(key)) {
            cookies.put(key, "");
        }
        saveCookies(cookies);
    }
}
