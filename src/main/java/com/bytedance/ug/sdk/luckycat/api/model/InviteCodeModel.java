package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * The answer to an invite code upload: the popup text, the page that its OK button opens, and the
 * whole answer as text.
 */
public class InviteCodeModel {
    /**
     * All three stay null until set; nothing checks that a setter was called.
     */
    private String mTitle;
    private String mSchema;
    private String mOriginResponse;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSchema() {
        return mSchema;
    }

    public void setSchema(String schema) {
        this.mSchema = schema;
    }

    public String getOriginResponse() {
        return mOriginResponse;
    }

    /**
     * Holds the whole answer text, so fields not copied out can still be read.
     */
    public void setOriginResponse(String originResponse) {
        this.mOriginResponse = originResponse;
    }
}
