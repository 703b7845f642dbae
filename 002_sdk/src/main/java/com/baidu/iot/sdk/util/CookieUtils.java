/*
 * Wraps one private SharedPreferences file with static get, put and remove helpers; every write
 * commits synchronously before returning. get and getString are aliases, as are put, putString and
 * saveString, with identical effect. saveCookie, getCookie and saveSignatureMd5 fix the key for
 * two entries so callers need not know the key strings. The class itself holds no state; the
 * preferences file is the only shared store.
 */
package com.baidu.iot.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one store of session values (tokens, the login page's cookie, the signature digest),
 * kept in SharedPreferences so every context of the app reads what another saved.
 */
public class CookieUtils {

    private static final String PREFS_NAME = "iot_sdk_session";

    private static final String KEY_COOKIE = "cookie";

    private static final String KEY_SIGNATURE_MD5 = "signature_md5";

    /**
     * Every call reopens the file through the application context, so any context in the app
     * reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    /**
     * Committed at once, so a thread that reads right after sees the value.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * Like putString, removal commits before returning.
     */
    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static void saveCookie(Context context, String cookie) {
        putString(context, KEY_COOKIE, cookie);
    }

    /**
     * The cookie saveCookie stored, or "" when there is none.
     */
    public static String getCookie(Context context) {
        return getString(context, KEY_COOKIE, "");
    }

    public static void saveSignatureMd5(Context context, String signatureMd5) {
        putString(context, KEY_SIGNATURE_MD5, signatureMd5);
    }
}
