package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * What the host's network config answers for one request: the HTTP status code, an error message,
 * the body and the response headers as text.
 */
public class NetResponse {
    /**
     * The answer when the host gave no network config: not a success, with an empty body.
     */
    public static final NetResponse DEFAULT = new NetResponse(-1, "no network config", "", "");

    /**
     * Immutable: every field is final and set only in the constructor.
     */
    private final int mCode;
    private final String mMsg;
    private final String mContent;
    /**
     * Headers come as one string, not a map; readers must parse it.
     */
    private final String mHeader;

    public NetResponse(int code, String msg, String content, String header) {
        this.mCode = code;
        this.mMsg = msg;
        this.mContent = content;
        this.mHeader = header;
    }

    /**
     * True for a 2xx status code.
     */
    public boolean isSuccess() {
        // Example: 204 is a success; 304 and DEFAULT's -1 are not.
        return mCode >= 200 && mCode < 300;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getContent() {
        return mContent;
    }

    public String getHeader() {
        return mHeader;
    }
}
