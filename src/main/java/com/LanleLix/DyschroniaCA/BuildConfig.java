package com.LanleLix.DyschroniaCA;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.LanleLix.DyschroniaCA";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.30";
  public static final int VERSION_CODE = 140;
}
