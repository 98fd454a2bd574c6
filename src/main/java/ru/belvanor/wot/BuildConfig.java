package ru.belvanor.wot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.belvanor.vkvote";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vk";
  public static final int VERSION_CODE = 443;
  public static final String VERSION_NAME = "1.54";
}
