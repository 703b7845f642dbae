package com.baidu.iot.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Each getter catches failures and returns a fallback instead of throwing: "" for names, -1 for
 * the version code, the text "null" for the device id and "none" for the network.
 */
public class DeviceInfo {

    /**
     * @Title: getVersionName
     * @Description: [getAppVersionName get apps version name]
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context,
                    context.getPackageName());
            if (null == packageInfo) {
                return "";
            }
            // versionName is null when the manifest does not set it, and that null is returned.
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @Title: getVersionCode
     * @Description: [getAppVersionCode get apps version code]
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context,
                    context.getPackageName());
            if (null == packageInfo) {
                return -1;
            }
            return packageInfo.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * @Title: getPackageInfo
     * @Description: [getPackageInfo get the package info]
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            // Flags of 0 request no extra data, which is enough for the version fields.
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @Title: getDeviceId2
     * @Description: [getDeviceId2 获取手机imei号]
     */
    public static String getDeviceId2(Context context) {
        try {
            // Without the phone-state permission, getDeviceId throws SecurityException. On a
            // device without telephony the manager is null, and one without an id gives null.
            // Each way the text "null" is returned.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return String.valueOf(tm.getDeviceId());
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * @Title:getNetworkType
     * @Description:[获取当前网络类型]
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();

            // No active network gives "none".
            if (activeNetInfo == null) {
                return "none";
            } else {
                String type = activeNetInfo.getTypeName();
                // For mobile data the subtype name, such as "LTE", replaces "MOBILE". Other types
                // such as "WIFI" are returned unchanged. The comparison ignores case.
                if ("mobile".equals(type.toLowerCase())) {
                    type = activeNetInfo.getSubtypeName();
                }
                return type;
            }
        } catch (Exception e) {
            return "none";
        }
    }

    //api 版本, 4.1 返回16，6.0 返回23

    /**
     * @Title:getSDKVersion
     * @Description:[获取Android Sdk VersionCode]
     */
    public static String getSdkVersion(Context context) {
        try {
            return String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            return "";
        }
    }

    //手机机型
    public static String getModel(Context context) {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            return "";
        }
    }
}
