// Stand-in for the openvk ad SDK's TTAdLoadType, written for this project: not the real SDK.
package com.bykv.vk.openvk;

public enum TTAdLoadType {
    LOAD
}
