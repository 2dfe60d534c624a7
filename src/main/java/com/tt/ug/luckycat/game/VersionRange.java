/*
 * An inclusive range of host versions for a resource, where either bound may be the literal all to
 * mean no limit.
 */
package com.tt.ug.luckycat.game;

import java.io.Serializable;

public class VersionRange implements Serializable {
    String minVersion;
    String maxVersion;

    public VersionRange(String minVersion, String maxVersion) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    /**
     * Both bounds are inclusive. For example, min 1.2 and max 2.0 accept 1.2, 1.10 and 2.0 but
     * reject 2.0.1.
     */
    public boolean isInRange(String version) {
        // "all" 表示不限制
        boolean result;
        if (!minVersion.equals("all")) {
            result = compareVersion(version, minVersion) >= 0;
            if (!result) {
                return false;
            }
        }

        if (!maxVersion.equals("all")) {
            result = compareVersion(version, maxVersion) <= 0;
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return -1: v1比v2小 0:相等 1 v1比v2大
     */
    private int compareVersion(String v1, String v2) {
        // Compares numerically part by part, so 1.10 is above 1.9. When every shared part matches,
        // the shorter version is lower, so 1.0 is below 1.0.0. A part that is not an int throws
        // NumberFormatException.
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int count = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < count; i++) {
            if (i >= parts1.length) {
                return -1;
            } else if (i >= parts2.length) {
                return 1;
            } else if(Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i])) {
                return -1;
            } else if(Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i])) {
                return 1;
            }
        }
        return 0;
    }

}
