package com.cmcm.support;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.cmcm.support";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cmcar";
  public static final int VERSION_CODE = 141001037;
  public static final String VERSION_NAME = "14.1001.37";
}
