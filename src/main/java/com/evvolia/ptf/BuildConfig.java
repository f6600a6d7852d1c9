package com.evvolia.ptf;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvolia.ptf";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 240718;
  public static final String VERSION_NAME = "1.2.5";
}
