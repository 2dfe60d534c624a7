package com.bytedance.ug.sdk.luckycat.api.depend;

import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;

import org.json.JSONObject;

/**
 * Where the SDK's app-log events, ALog lines and monitor events go.
 */
public interface ILuckyCatEventConfig {
    void onAppLogEvent(String eventName, JSONObject param);

    void onALogEvent(int level, String tag, String info, Throwable throwable);

    /**
     * Gets the whole MonitorEvent; any field never set arrives null or 0.
     */
    void onMonitorEvent(MonitorEvent monitorEvent);
}
