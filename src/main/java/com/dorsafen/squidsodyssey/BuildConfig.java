package com.dorsafen.squidsodyssey;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dorsafen.squidsodyssey2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "OBB";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.90";
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final int INSTALLSTATE = 0;
  // Fields from product flavor: OBB
  public static final boolean USE_EXPANSION_PACK = true;
}
