package com.talravio.android.dictionary;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talravio.android.dictionary.de.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "germanFreeGoogle";
  public static final int VERSION_CODE = 93;
  public static final String VERSION_NAME = "7.3.10";
  // Fields from product flavor: germanFree
  public static final String FLAVOR_version = "germanFree";
  // Fields from product flavor: google
  public static final String FLAVOR_market = "google";
}
