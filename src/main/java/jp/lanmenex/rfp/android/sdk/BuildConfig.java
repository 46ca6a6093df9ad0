package jp.lanmenex.rfp.android.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "jp.lanmenex.rfp.android.sdk";
    public static final String BUILD_TYPE = "release";
}
