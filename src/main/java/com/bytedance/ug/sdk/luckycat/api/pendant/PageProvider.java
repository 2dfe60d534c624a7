package com.bytedance.ug.sdk.luckycat.api.pendant;

/**
 * Names the page a float pendant stands on; it is reported as "enter_from".
 */
public interface PageProvider {
    /**
     * The returned name goes into events as is, so keep it stable.
     */
    String getPage();
}
