/*
 * Keeps SDK settings in static fields: a constant name, version and a debug flag that is always
 * false, assignable keys, package name and SDK info that stay null until set, and a fixed base
 * URL.
 */
package com.baidu.iot.sdk.impl;

/**
 * SDK-wide settings. initSDK fills the keys, package name and SDK info from the host app.
 */
public class AppConfig {

    public static final boolean DEBUG = false;

    public static final String SDK_NAME = "iot_android_sdk";

    public static final String SDK_VERSION = "1.0.0";

    /**
     * The key that requests sign and send.
     */
    public static String appKey;

    public static String secretKey;

    public static String packageName;

    public static String sdkInfo;

    /**
     * The device cloud: its host and API version.
     */
    public static String getBaseUrl() {
        return "https://openapi-iot.baidu.com/v1";
    }
}
