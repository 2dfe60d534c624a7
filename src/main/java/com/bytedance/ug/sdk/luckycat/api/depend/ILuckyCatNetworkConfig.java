package com.bytedance.ug.sdk.luckycat.api.depend;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host's network stack, through which every SDK request goes, and the hosts and path
 * prefixes that the SDK builds its API and page URLs from.
 */
public interface ILuckyCatNetworkConfig {
    /**
     * May throw, so callers must catch; a reply can also fail as a non-2xx NetResponse.
     */
    NetResponse executeGet(int tag, String url, Map<String, String> extraInfo) throws Exception;

    NetResponse executePost(int tag, String url, JSONObject param, Map<String, String> postHeader) throws Exception;

    /**
     * Returns the url with the host's common query params added.
     */
    String addCommonParams(String url, boolean mainUrl);

    /**
     * Fills commonParams in place, as the method returns nothing.
     */
    void putCommonParams(Map<String, String> commonParams, boolean postMethod);

    Map<String, String> getCommonHeaders();

    String getHost();

    String getUrlPrefix();

    String getPageUrlPrefix();

    /**
     * Returns the url to load instead of originalUrl; null or empty keeps the original.
     */
    String filterUrlOnUIThread(Context context, String originalUrl);

    List<String> getSafeHostList();
}
