package com.bytedance.ug.sdk.luckycat.api.pendant;

/**
 * Told when the window that holds the float pendant gains or loses focus.
 */
public interface IFloatViewWindowFocusListener {
    /**
     * Called on each change, with hasFocus true when focus was gained.
     */
    void onWindowFocusChanged(boolean hasFocus);
}
