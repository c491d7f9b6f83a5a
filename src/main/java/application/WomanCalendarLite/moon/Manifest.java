package application.WomanCalendarLite.moon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name string built from the application id, for manifest lookups.
     */
    public static final String C2D_MESSAGE="application.WomanCalendarLite.permission.C2D_MESSAGE";
  }
}
