/*
 * Holds the WeChat auth settings the host passes in, fixed at construction: the app id, a provider
 * the SDK can ask for the current access token, refresh token and open id, and a listener given
 * all three together.
 */
package com.bytedance.ug.sdk.luckycat.api.config;

/**
 * The host's WeChat app id, and optionally its own token provider and a listener for new tokens.
 */
public class WXAuthConfig {
    private final String appId;
    private final ITokenProvider developerTokenProvider;
    private final ITokenListener developerTokenListener;

    /**
     * No argument is checked; a null provider or listener is stored as is, and its getter returns
     * it unchanged.
     */
    public WXAuthConfig(String appId, ITokenProvider developerTokenProvider, ITokenListener developerTokenListener) {
        this.appId = appId;
        this.developerTokenProvider = developerTokenProvider;
        this.developerTokenListener = developerTokenListener;
    }

    public String getAppId() {
        return appId;
    }

    public ITokenProvider getDeveloperTokenProvider() {
        return developerTokenProvider;
    }

    public ITokenListener getDeveloperTokenListener() {
        return developerTokenListener;
    }

    public interface ITokenProvider {
        String provideAccessToken();

        String provideRefreshToken();

        String provideOpenId();
    }

    public interface ITokenListener {
        void onTokenUpdate(String accessToken, String refreshToken, String openId);
    }
}
