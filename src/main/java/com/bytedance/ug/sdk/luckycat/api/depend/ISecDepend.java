/*
 * Host hook that takes one event's data as a string to report.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

public interface ISecDepend {
    void report(String eventData);
}
