/*
 * Plain mutable holder for one game event: its name, a result code and four JSON payloads, handed
 * to GameEventListener.onResult. Setters store the given reference as is, so a getter returns that
 * same JSONObject and later changes to it show through. Unset objects read as null and the code as
 * 0.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

public class GameEventConfig {
    private String eventName;
    private JSONObject extraData;
    private JSONObject deviceInfo;
    private int code;
    private JSONObject statusData;
    private JSONObject resultData;

    public JSONObject getResultData() {
        return resultData;
    }

    public void setResultData(JSONObject resultData) {
        this.resultData = resultData;
    }

    public JSONObject getStatusData() {
        return statusData;
    }

    public void setStatusData(JSONObject statusData) {
        this.statusData = statusData;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public JSONObject getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(JSONObject deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
