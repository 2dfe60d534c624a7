/*
 * Turns server reward JSON into SDK models and routes urls to in-app pages. The parsers read
 * optional fields with fallbacks. The url methods share one pipeline: isTrustedUrl checks the
 * host, rewriteToPolarisUrl passes urls through the config's buildUrl, and openUrl sends LuckyCat
 * urls to a parsed browser intent and http urls to LuckyCatBrowserExposeActivity. A LuckyCat url
 * carries an origin url, which is extracted for host checks and rewriting and then put back.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener;
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RewardParser {
    /**
     * Empty or null input means GOLD. "rmb" and "cash" map to RMB, "score" and "gold" map to GOLD,
     * and any other string gives null. Matching is case-sensitive.
     */
    public static MoneyType parseMoneyType(String moneyTypeStr) {
        if (TextUtils.isEmpty(moneyTypeStr)) {
            return MoneyType.GOLD;
        }
        switch (moneyTypeStr) {
            case "rmb":
            case "cash":
                return MoneyType.RMB;
            case "score":
            case "gold":
                return MoneyType.GOLD;
            default:
                return null;
        }
    }

    public static RewardMoney parseReward(JSONObject rewardData) {
        if (rewardData == null) {
            return null;
        }

        // reward_amount wins when it is positive; otherwise amount is used, or 0 when absent. For
        // example, {"reward_amount":0,"amount":50} gives 50.
        int amount = rewardData.optInt("reward_amount", 0);
        String amountType = rewardData.optString("reward_type");
        if (amount <= 0) {
            amount = rewardData.optInt("amount");
        }
        // reward_type likewise falls back to amount_type; if both are empty the type becomes GOLD.
        if (TextUtils.isEmpty(amountType)) {
            amountType = rewardData.optString("amount_type");
        }
        MoneyType moneyType = parseMoneyType(amountType);
        String content = rewardData.optString("content");

        RewardMoney rewardMoney = new RewardMoney();
        rewardMoney.setMoneyType(moneyType);
        rewardMoney.setAmount(amount);
        rewardMoney.setContent(content);
        // Keeps the whole input JSON as text alongside the parsed fields.
        rewardMoney.setRawData(rewardData.toString());
        return rewardMoney;
    }

    public static ToastContent parseToastContent(JSONObject json) {
        if (json == null) {
            return null;
        }

        ToastContent toastContent = null;
        // Without a toast_config object the result is null rather than an empty ToastContent.
        JSONObject toastConfig = json.optJSONObject("toast_config");
        if (toastConfig != null) {
            String toastTitle = toastConfig.optString("toast_title", "");
            // image_type must be an integer or an integer string, and an absent value means "0".
            // Any other text makes parseInt throw NumberFormatException out of this method.
            int imageType = Integer.parseInt(toastConfig.optString("image_type", "0"));
            String imageUrl = toastConfig.optString("image_url", "");
            String toastTitleSub = toastConfig.optString("toast_title_sub", "");
            int displayTime = toastConfig.optInt("toast_display_time", 0);
            toastContent = new ToastContent(imageUrl, imageType, toastTitle, toastTitleSub, displayTime);
        }
        return toastContent;
    }

    public static int parseReturnValue(JSONObject response) {
        if (response == null) {
            return 0;
        }
        String returnValue = response.optString("return_value", "");

        // A missing or empty return_value gives 0, and so does every failure, from decryption to a
        // non-numeric result.
        if (!returnValue.isEmpty()) {
            try {
                return Integer.parseInt(StringCodec.decrypt(returnValue, StringCodec.getSecretKey()));
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * amount is in hundredths: 300 gives "3", 150 gives "1.5" and 125 gives "1.25". DecimalFormat
     * uses the default locale, so the decimal separator may not be a dot.
     */
    public static String formatMoney(int amount) {
        if (amount % 100 == 0) {
            return String.valueOf(amount / 100);
        } else if (amount % 10 == 0) {
            return new DecimalFormat("0.0").format(amount / 100f);
        } else {
            return new DecimalFormat("0.00").format(amount / 100f);
        }
    }

    /**
     * Built-in hosts, checked before the config's safe host list; a url also matches any subdomain
     * of these.
     */
    private static List<String> trustedHosts = new ArrayList<String>() {
        {
            add("trusted-one.example");
            add("trusted-two.example");
            add("trusted-three.example");
        }
    };

    public static boolean isTrustedUrl(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }

        boolean isHttpUrl = UriUtils.isHttpUrl(urlStr);
        if (!isHttpUrl && !UriUtils.isLuckyCatUrl(urlStr)) {
            return false;
        }

        Uri uri = Uri.parse(urlStr);

        // For a LuckyCat url the host comes from the origin url it carries, not from the LuckyCat
        // url itself.
        String originUrl = isHttpUrl ? urlStr : UriUtils.getPolarisOriginUrl(uri);

        Uri originUri = Uri.parse(originUrl);
        String host = originUri.getHost();
        if (host == null) {
            return false;
        }

        for (String trustedHost : trustedHosts) {
            if (isHostMatch(host, trustedHost)) {
                return true;
            }
        }

        List<String> safeHostList = LuckyCatConfigManager.getInstance().getSafeHostList();
        if (safeHostList != null) {
            for (String safeHost : safeHostList) {
                if (isHostMatch(host, safeHost)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isHostMatch(String host, String trusted_host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Matches either exactly or as a suffix after a dot. With trusted_host
        // "trusted-one.example", "a.trusted-one.example" matches but "xtrusted-one.example" does
        // not. The comparison is case-sensitive.
        return TextUtils.equals(host, trusted_host) || host.endsWith('.' + trusted_host);
    }

    /**
     * These three overloads fill in the trust flag from isTrustedUrl, or the listener with null,
     * and delegate to the four-argument openUrl.
     */
    public static boolean openUrl(Context context, String url) {
        return openUrl(context, url, isTrustedUrl(url), null);
    }

    public static boolean openUrl(Context context, String url, IViewExposedListener listener) {
        return openUrl(context, url, isTrustedUrl(url), listener);
    }

    public static boolean openUrl(Context context, String url, boolean trusted) {
        return openUrl(context, url, trusted, null);
    }

    /**
     * Opens an http(s) page, or the page a LuckyCat url carries, in the screen that tells the
     * listener when it shows. Trusted urls are rewritten through the config first.
     */
    public static boolean openPage(Context context, String url, IViewExposedListener listener) {
        // page only decides whether to continue. The browser receives url itself, rewritten when
        // isTrustedUrl passes, so a LuckyCat url is passed on in its LuckyCat form.
        String page = UriUtils.isLuckyCatUrl(url) ? UriUtils.getPolarisOriginUrl(Uri.parse(url)) : url;
        if (context == null || !UriUtils.isHttpUrl(page)) {
            return false;
        }
        if (isTrustedUrl(url)) {
            url = rewriteToPolarisUrl(url);
        }
        LuckyCatBrowserExposeActivity.start(context, Uri.parse(url), listener);
        return true;
    }

    public static boolean openUrl(Context context, String url, boolean trusted, IViewExposedListener listener) {
        // Returns true when the url was handled as a LuckyCat or http url. Returns false for empty
        // input, a null context or any other scheme. The LuckyCat check comes first.
        if (TextUtils.isEmpty(url) || context == null) {
            return false;
        }

        Logger.d("===========start polaris===========");

        if (UriUtils.isLuckyCatUrl(url)) {
            Logger.d("handle polaris url : " + url);
            if (trusted) {
                url = rewriteToPolarisUrl(url);
            }
            Uri uri = Uri.parse(url);
            Logger.d("polaris", "handle url : " + uri.toString());
            Intent intent = BrowserIntentParser.parseBrowserIntent(context, uri);
            if (intent != null) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            // The url counts as handled even when no intent was built, and the listener is not
            // used on this path.
            return true;
        }

        if (UriUtils.isHttpUrl(url)) {
            if (trusted) {
                url = rewriteToPolarisUrl(url);
            }
            Uri uri = Uri.parse(url);
            Logger.d("polaris", "handle h5 url : " + uri.toString());
            LuckyCatBrowserExposeActivity.start(context, uri, listener);
            return true;
        }
        return false;
    }

    /**
     * An http url is returned as buildUrl(url, true) builds it. A LuckyCat url has its origin url
     * rebuilt and put back with replaceOriginUrl. Any other string, empty ones included, comes
     * back unchanged.
     */
    public static String rewriteToPolarisUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        boolean isHttpUrl = UriUtils.isHttpUrl(url);

        if (!isHttpUrl && !UriUtils.isLuckyCatUrl(url)) {
            return url;
        }

        String originUrl = isHttpUrl ? url : UriUtils.getPolarisOriginUrl(uri);
        String rewriteUrl = LuckyCatConfigManager.getInstance().buildUrl(originUrl, true);
        if (isHttpUrl) {
            return rewriteUrl;
        }
        return UriUtils.replaceOriginUrl(url, rewriteUrl);
    }

    public static String normalizeQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        // Scheme, authority, path and fragment are copied, and the original query is dropped. The
        // path and fragment are copied decoded and then encoded again by the builder.
        Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(uri.getPath())
                .fragment(uri.getFragment());

        // Keeps only the last value of each query parameter.
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            List<String> arrayList = uri.getQueryParameters(name);
            if (arrayList.size() > 0) {
                // Names come in order of first appearance, so "?a=1&b=2&a=3" becomes "?a=3&b=2".
                String value = arrayList.get(arrayList.size() - 1);
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build().toString();
    }

}
