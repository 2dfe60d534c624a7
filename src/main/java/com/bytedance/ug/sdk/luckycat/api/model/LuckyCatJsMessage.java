/*
 * Mutable holder for one bridge message: the function name to run, its JSON parameters, the
 * callback id to answer on, a type string and an integer version. The fields are public, so code
 * may set them directly as well as through the setters, and nothing is validated.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

import org.json.JSONObject;

public class LuckyCatJsMessage {
    public String mCallbackId;
    public String mFunc;
    public JSONObject mParams;
    public String mType;
    public int mVersion;

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    public void setCallbackId(String mCallbackId) {
        this.mCallbackId = mCallbackId;
    }

    public String getFunc() {
        return mFunc;
    }

    public void setFunc(String mFunc) {
        this.mFunc = mFunc;
    }

    public JSONObject getParams() {
        return mParams;
    }

    public void setParams(JSONObject mParams) {
        this.mParams = mParams;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }
}
