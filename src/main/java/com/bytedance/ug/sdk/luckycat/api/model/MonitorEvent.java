/*
 * A mutable bean built with no arguments: the SDK fills it through setters and the host reads it
 * back through the getters. Nothing is copied or checked, so the maps and JSON objects returned
 * are the very ones that were set. Any field never set stays null, or 0 for the status.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import java.util.Map;

import org.json.JSONObject;

/**
 * One monitor event for the host's ILuckyCatEventConfig.onMonitorEvent.
 */
public class MonitorEvent {
    private String mServiceName;
    private int mStatus;
    /**
     * Category holds string labels and metric holds numeric values, both keyed by name.
     */
    private Map<String, String> mCategory;
    private Map<String, Double> mMetric;
    private JSONObject mDuration;
    private JSONObject mLogExtra;

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        this.mServiceName = serviceName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public Map<String, String> getCategory() {
        return mCategory;
    }

    public void setCategory(Map<String, String> category) {
        this.mCategory = category;
    }

    public Map<String, Double> getMetric() {
        return mMetric;
    }

    public void setMetric(Map<String, Double> metric) {
        this.mMetric = metric;
    }

    public JSONObject getDuration() {
        return mDuration;
    }

    public void setDuration(JSONObject duration) {
        this.mDuration = duration;
    }

    public JSONObject getLogExtra() {
        return mLogExtra;
    }

    public void setLogExtra(JSONObject logExtra) {
        this.mLogExtra = logExtra;
    }
}
