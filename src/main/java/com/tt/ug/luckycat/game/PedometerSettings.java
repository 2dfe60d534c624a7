/*
 * Keeps the collaborators from PedometerConfig and exposes them through null-safe wrappers. With
 * nothing set, the switch reads as on, getData returns null, the base URL is empty and reports are
 * dropped. init replaces all three collaborators only when the config is non-null, and can switch
 * debug logging on but never off; setDataProvider can later replace the provider alone.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class PedometerSettings {

    private GameRequestHandler dataProvider;
    private GameEventListener eventListener;
    private ConditionCheck switchChecker;
    private Context appContext;

    private PedometerSettings() {
    }

    static class InstanceHolder {
        private InstanceHolder() {
        }

        private static PedometerSettings INSTANCE = new PedometerSettings();
    }

    public static PedometerSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setDataProvider(GameRequestHandler dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void init(Context context, PedometerConfig config) {
        // Stored as the application context, so the singleton does not keep an Activity alive.
        this.appContext = context.getApplicationContext();

        if (config != null) {
            dataProvider = config.getDataProvider();
            eventListener = config.getEventListener();
            switchChecker = config.getSwitchChecker();

            if (config.isLoggingEnabled()) {
                PedometerLog.setLevel(Log.DEBUG); // 开启日志
            }
        }
    }

    public boolean hasDataProvider() {
        return dataProvider != null;
    }


    public boolean isSwitchEnabled() {
        if (switchChecker != null) {
            return switchChecker.isEnabled();
        }
        // No checker means the switch counts as on, which lets PedometerManager consider the brand
        // sensor.
        return true;
    }

    public String getData(int maxLength, String url) throws Exception {
        if (dataProvider != null) {
            return dataProvider.getData(maxLength, url);
        }
        // null signals that no provider exists; exceptions from the provider pass straight through
        // to the caller.
        return null;
    }

    public String getApiBaseUrl() {
        if (dataProvider != null) {
            return dataProvider.getApiBaseUrl();
        }
        return "";
    }

    public void reportError(int code, String message, String s) {
        if (eventListener != null) {
            eventListener.onError(code, message, s);
        }
    }

    public void reportEvent(String eventName, JSONObject jsonObject) {
        if (eventListener != null) {
            eventListener.onEvent(eventName, jsonObject);
        }
    }


    public Context getAppContext() {
        return appContext;
    }

}
