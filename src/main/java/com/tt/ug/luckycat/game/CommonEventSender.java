/*
 * Reports SDK monitoring events (init, big red packet show and click, exciting video ad) to
 * MonitorEventCache.record. Each report builds a fresh JSON object, fills it with shared device,
 * app and platform fields through addCommonParams, and passes it under a fixed event name with the
 * caller's integer type code, so calls share no state.
 */
package com.tt.ug.luckycat.game;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonEventSender {
    public static void reportInit(int type) {
        JSONObject jo = new JSONObject();
        addCommonParams(jo);
        MonitorEventCache.record("ug_sdk_luckycat_init", type, null, null, null, jo);

    }

    public static void reportBigRedPacketShowEvent(int type) {
        JSONObject jo = new JSONObject();
        addCommonParams(jo);
        MonitorEventCache.record("ug_sdk_luckycat_big_red_packet_show", type, null, null, null, jo);
    }

    public static void reportBigRedPacketClickEvent(int type) {
        JSONObject jo = new JSONObject();
        addCommonParams(jo);
        MonitorEventCache.record("ug_sdk_luckycat_big_red_packet_click", type, null, null, null, jo);
    }

    public static void reportExcitingVideoAd(int type) {
        JSONObject jo = new JSONObject();
        addCommonParams(jo);
        MonitorEventCache.record("ug_sdk_luckycat_exciting_video_ad", type, null, null, null, jo);
    }


    /**
     * Fills the object it is given in place, and the report methods then record that same object.
     */
    public static void addCommonParams(JSONObject jo) {
        if (jo == null) {
            jo = new JSONObject();
        }
        try {
            // The device id is added only when it is non-empty, so an unset id leaves "ug_did" out
            // rather than sending an empty value.
            String did = LuckyCatConfigManager.getInstance().getDeviceId();
            if (!TextUtils.isEmpty(did)) {
                jo.put("ug_did", did);
            }

            int aid = LuckyCatConfigManager.getInstance().getAppId();

            if (!TextUtils.isEmpty(String.valueOf(aid))) {
                jo.put("ug_aid", String.valueOf(aid));
            }
            // The remaining keys are fixed values plus the running Android API level, for example
            // "ug_os_api" = "30" on API 30, and all are stored as strings.
            jo.put("tag", "ug_sdk_luckycat");
            jo.put("ug_v_code", String.valueOf(300020));
            jo.put("ug_v_name", "3.0.0");
            jo.put("ug_os_api", String.valueOf(Build.VERSION.SDK_INT));
            jo.put("ug_platform", "android");

        } catch (JSONException e) {
            // A JSONException is only logged, so keys put before the failure stay in the object
            // and the caller still records it.
            Logger.e(e.toString());
        }

    }

}
