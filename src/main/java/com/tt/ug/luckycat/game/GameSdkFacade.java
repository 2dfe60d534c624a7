/*
 * Process-wide singleton that holds the application context and passes login state, user id, event
 * logging, HTTP requests and login through to LuckyCatConfigManager. init must be called before
 * getAppContext can return a context; the other methods do not read it. The request helpers turn a
 * null response into an empty string, while exceptions thrown by the calls propagate to the
 * caller.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public class GameSdkFacade {

    private Context appContext;

    private GameSdkFacade() {
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs that creation once, even across threads.
     */
    static class SingletonHolder {
        private static GameSdkFacade INSTANCE = new GameSdkFacade();

        private SingletonHolder() {

        }
    }

    public static GameSdkFacade getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // A null context is ignored, so any context stored earlier is kept.
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
    }


    /**
     * Whether the user is logged in.
     */
    public boolean isLoggedIn() {
        return LuckyCatConfigManager.getInstance().isLoggedIn();
    }

    /**
     * Returns the user id as text.
     */
    public String getUserId() {
        // String.valueOf turns the numeric id into text, for example 42 into "42".
        return String.valueOf(LuckyCatConfigManager.getInstance().getUid());
    }

    public void sendEvent(String event, JSONObject jsonObject) {
        LuckyCatConfigManager.getInstance().logAppEvent(event, jsonObject);
    }

    public void logError(int code, String msg, String tag, Throwable t) {
        LuckyCatConfigManager.getInstance().logALogEvent(code, tag, msg, t);
    }

    public boolean isDebugMode() {
        return true;
    }

    public boolean isAdEnabled() {
        return true;
    }

    public String getApiBaseUrl() {
        return LuckyCatConfigManager.getInstance().getApiBaseUrl();
    }

    public String requestContent(int type, String url) throws Exception {
        NetResponse response = LuckyCatConfigManager.getInstance().get(type, url);
        // Only a null response is mapped to an empty string; the same rule holds for the POST
        // overload below.
        if (response != null) {
            return response.getContent();
        } else {
            return "";
        }
    }

    public String requestContent(int type, String url, JSONObject source) throws Exception {
        NetResponse response = LuckyCatConfigManager.getInstance().post(type, url, source);
        if (response != null) {
            return response.getContent();
        } else {
            return "";
        }
    }

    public void login(Activity activity, String gameId, ILoginCallback callback) {
        // An empty string fills the third argument of the config manager's login.
        LuckyCatConfigManager.getInstance().login(activity, gameId, "", callback);
    }


    public Context getAppContext() {
        return appContext;
    }
}
