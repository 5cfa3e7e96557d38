package com.branezo.mdm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.whaty.classpad";
  public static final String BUILD_TYPE = "dist";
  public static final String FLAVOR = "offical";
  public static final int VERSION_CODE = 519;
  public static final String VERSION_NAME = "4.1.3.8";
  public static final String BASE_URL = "https://portal.example/mdm-api/";
  public static final String PROJECT_CODE = "PROJECT_CODE_PLACEHOLDER";
  public static final String CONTROL_TYPE = "do";
  public static final String LOCATION_TYPE = "gao";
  public static final String PUSH_URL = "ssl://portal.example:8884";
}
