package com.tt.ug.luckycat.game;

/**
 * Request handler that delegates to the config manager.
 */
public class GameRequestClient implements GameRequestHandler {

    @Override
    public String requestContent(int code, String url) throws Exception {
        // Throws a NullPointerException if get3 returns null; GameSdkFacade.requestContent returns
        // an empty string in that case instead.
        return LuckyCatConfigManager.getInstance().get3(code, url).getContent();
    }


    @Override
    public String getToken() {
        // The token returned here is the API base URL.
        return LuckyCatConfigManager.getInstance().getApiBaseUrl();
    }
}
