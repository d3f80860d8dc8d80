package proj.dray.com.dray;

// Don't modify this file manually.
public final class BuildConfig {

  public static final String APPLICATION_ID = "proj.dray.com.dray";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_MODE = false;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 207;
  public static final String VERSION_NAME = "2.0.7";
}
