package com.tt.ug.luckycat.game;

/**
 * Request handler that delegates to the config manager.
 */
public class GameRequestClient implements GameRequestHandler {

    @Override
    public String getData(int maxLength, String url) throws Exception {
        // Throws a NullPointerException if get returns null; GameSdkFacade.requestContent returns
        // an empty string in that case instead.
        return LuckyCatConfigManager.getInstance().get(maxLength, url).getContent();
    }


    @Override
    public String getApiBaseUrl() {
        // Request paths such as "widget/entry" are appended to this URL.
        return LuckyCatConfigManager.getInstance().getApiBaseUrl();
    }
}
