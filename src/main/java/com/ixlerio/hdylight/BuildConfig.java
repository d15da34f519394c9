package com.ixlerio.hdylight;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlerio.hdylight";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Giant_HomeGoogle";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "1.4.3";
  public static final String FLAVOR_product = "Giant_Home";
  public static final String FLAVOR_market = "google";

  public static final Boolean IS_GOOGLE_CHANNEL = true;
  public static final Boolean IS_HUAWEI_CHANNEL = false;
  public static final Boolean IS_TENCENT_CHANNEL = false;
}
