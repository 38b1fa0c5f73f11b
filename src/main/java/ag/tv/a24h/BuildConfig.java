package ag.tv.a24h;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ag.tv.a24h.classic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "classic";
  public static final int VERSION_CODE = 2942;
  public static final String VERSION_NAME = "2.942";
}
