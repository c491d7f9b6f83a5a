package application.WomanCalendarLite.moon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "application.WomanCalendarLite";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "pink";
  public final static int VERSION_CODE = 30;
  public final static String VERSION_NAME = "1.8";
}
