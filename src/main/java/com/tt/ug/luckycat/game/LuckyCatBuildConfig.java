/*
 * Compile-time constants for a release build, with debugging off, and its application id.
 */
package com.tt.ug.luckycat.game;

public final class LuckyCatBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.ug.luckycat_pangle_sdk";
  public static final String BUILD_TYPE = "release";
}
