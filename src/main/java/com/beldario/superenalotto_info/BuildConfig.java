package com.beldario.superenalotto_info;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final String APPLICATION_ID = "com.toodev";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodHms";
  public static final int VERSION_CODE = 2088;
  public static final String VERSION_NAME = "9.1.4";
  public static final int FIREBASE_CACHE_INTERVAL = 0;
  public static final String ADOBE_AEP_ID = "YOUR_ADOBE_AEP_ID";
  public static final String ENV = "prod";
  public static final String FIREBASE_REMOTE_CONFIG_MIN_STALE_TIME_MINUTES = "240";
  public static final String ONE_TRUST_DOMAIN_ID_ANDROID = "YOUR_ONE_TRUST_DOMAIN_ID";
}
