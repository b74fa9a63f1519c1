package com.rallalia.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = java.lang.Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.rallalia.base";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "2.0.5";
    // Fields from default config.
    public static final boolean ENABLE_DEBUG = true;
    public static final String BASE_URL = "http://login.app.example/";//默认线上环境
    public static final String CDN_URL = "http://cdn.app.example/master/";
}
