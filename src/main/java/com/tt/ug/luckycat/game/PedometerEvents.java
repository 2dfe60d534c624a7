package com.tt.ug.luckycat.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pedometer's app-log events, sent through the event listener of PedometerSettings.
 */
public class PedometerEvents {

    private PedometerEvents() {
    }

    public static void reportInit() {
        PedometerSettings.getInstance().reportEvent("ug_sdk_luckycat_pedometer_init", new JSONObject());
    }

    public static void reportSupportStatus(boolean isSupport, String reason) {
        JSONObject params = new JSONObject();
        try {
            params.put("is_support", isSupport ? 1 : 0);
            params.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PedometerSettings.getInstance().reportEvent("ug_sdk_luckycat_pedometer_is_support", params);
    }

    public static void reportStartMonitor() {
        PedometerSettings.getInstance().reportEvent("ug_sdk_luckycat_pedometer_start_monitor", new JSONObject());
    }

    public static void reportStopMonitor() {
        PedometerSettings.getInstance().reportEvent("ug_sdk_luckycat_pedometer_stop_monitor", new JSONObject());
    }
}
