package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * A page to open, built with Builder: a url, or a pageType naming one of the SDK's own pages, and
 * how the browser shows it. UrlUtils.toSchema turns it into the schema that is opened.
 */
public class SchemaModel {
    private String mUrl;
    /**
     * 0 when the Builder never sets it; the three flags likewise default to false.
     */
    private int mPageType;
    private boolean mHideBar;
    private boolean mHideStatusBar;
    private boolean mNeedEncode;

    public String getUrl() {
        return mUrl;
    }

    public int getPageType() {
        return mPageType;
    }

    public boolean isHideBar() {
        return mHideBar;
    }

    public boolean isHideStatusBar() {
        return mHideStatusBar;
    }

    public boolean isNeedEncode() {
        return mNeedEncode;
    }

    public static class Builder {
        /**
         * One model per Builder: build() returns this same instance, so setters called after
         * build() still change it.
         */
        private final SchemaModel model = new SchemaModel();

        public Builder setUrl(String url) {
            model.mUrl = url;
            return this;
        }

        public Builder setPageType(int pageType) {
            model.mPageType = pageType;
            return this;
        }

        public Builder setHideBar(boolean hideBar) {
            model.mHideBar = hideBar;
            return this;
        }

        public Builder setHideStatusBar(boolean hideStatusBar) {
            model.mHideStatusBar = hideStatusBar;
            return this;
        }

        public Builder setNeedEncode(boolean needEncode) {
            model.mNeedEncode = needEncode;
            return this;
        }

        public SchemaModel build() {
            return model;
        }
    }
}
