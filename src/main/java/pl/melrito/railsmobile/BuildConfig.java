package pl.melrito.railsmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.melrito.railsmobile";
  public static final String BUILD_TYPE = "release";
  public static final boolean ENABLE_ACRA = true;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 96121;
  public static final String VERSION_NAME = "21.10.29.96121";
}
