package com.bytedance.ug.sdk.luckycat.api.depend;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * The host app's ids, its schema router, and the switches it hands the SDK.
 */
public interface ILuckyCatAppConfig {
    /**
     * The app id is an int; the device, install, OAID and Android ids are strings.
     */
    int getAppId();

    String getDeviceId();

    String getInstallId();

    String getOaid();

    String getAndroidId();

    /**
     * Opens a url that is not the SDK's own; returns whether the host handled it.
     */
    boolean openSchema(Context context, String url);

    /**
     * Switches and values: task_tab_url, url_request_version, enable_red_dot, ...
     */
    JSONObject getExtraConfig();

    /**
     * Values are plain Objects; each reader must cast to the type it expects.
     */
    Map<String, Object> getDebugSettings();
}
