package com.bytedance.ug.sdk.luckycat.api.pendant;

/**
 * Told when the user taps the float pendant.
 */
public interface FloatViewClickListener {
    /**
     * @param isLogin whether the SDK is ready (logged in) at the tap
     * @param from    where the tap came from, "float_pendant"
     */
    void onFloatViewClick(boolean isLogin, String from);
}
