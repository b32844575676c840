package com.bravimex.camera.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bravimex.night.vision";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nightvisionGplay";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "3.2.4";
  // Fields from product flavor: nightvision
  public static final String FLAVOR_app = "nightvision";
  // Fields from product flavor: gplay
  public static final String FLAVOR_market = "gplay";
}
