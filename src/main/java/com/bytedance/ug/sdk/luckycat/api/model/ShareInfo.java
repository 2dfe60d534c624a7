package com.bytedance.ug.sdk.luckycat.api.model;

import org.json.JSONObject;

/**
 * What the page asks the host to share (bridge luckycatDirectShare): the channel, and the title,
 * text, link and image of the shared card.
 */
public class ShareInfo {
    /**
     * Set only by extract, as there are no setters, so an instance never changes once built.
     */
    private String mPlatform;
    private String mTitle;
    private String mDesc;
    private String mUrl;
    private String mImageUrl;

    public String getPlatform() {
        return mPlatform;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Missing fields read as "".
     */
    public static ShareInfo extract(JSONObject data) {
        ShareInfo info = new ShareInfo();
        // data must not be null; every field ends up a non-null string, so callers may test
        // emptiness directly.
        info.mPlatform = data.optString("platform");
        info.mTitle = data.optString("title");
        info.mDesc = data.optString("desc");
        info.mUrl = data.optString("url");
        info.mImageUrl = data.optString("image_url");
        return info;
    }
}
