/*
 * Compile-time constants naming the library package, with release build type and debugging off.
 */
package com.tt.ug.luckycat.game;

public final class LuckyCatLibraryConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ug.sdk.luckycat";
  public static final String BUILD_TYPE = "release";
}
