// Stand-in for the open ad SDK's TTAdLoadType, written for this project: not the real SDK.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
