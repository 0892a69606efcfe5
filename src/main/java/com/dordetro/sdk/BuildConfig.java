package com.dordetro.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dordetro.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "magnet_android_sdk";
    public static final int VERSION_CODE = 432;
    public static final String VERSION_NAME = "magnet-android-sdk-4.3.2";
}
