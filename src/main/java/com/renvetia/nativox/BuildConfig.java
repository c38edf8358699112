package com.renvetia.nativox;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renvetia.nativox";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "nativox";
    public static final int VERSION_CODE = 1840;
    public static final String VERSION_NAME = "1.8.4";
}
