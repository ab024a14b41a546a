package sg.eldaza.mobile.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "sg.eldaza.mobile.activity";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2052;
  public static final String VERSION_NAME = "P.6.5.17";
}
