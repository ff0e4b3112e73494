package com.melnetro.mood.journal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnoro.moodnote";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean ENABLE_LOGGING = false;
  public static final boolean IS_DEBUG = false;
  public static final String BASE_URL_DEBUG = "https://test-api.example";
  public static final String BASE_URL_RELEASE = "https://api.example";
}
