/*
 * Wraps android.util.Log so that every message goes out under the single tag "IOT", prefixed with
 * its header in brackets, at debug, info or error level.
 */
package com.baidu.iot.sdk.util;

import android.util.Log;

/**
 * [输出日志封装]
 *
 */
public class Logger {

    /**
     * tag
     */
    private static final String TAG = "IOT";

    /**
     * @Title:debug
     * @Description:[debug]
     */
    public static void debug(String header, String msg) {
        Log.d(TAG, format(header, msg));
    }

    /**
     * @Title:info
     * @Description:[info]
     */
    public static void info(String header, String msg) {
        Log.i(TAG, format(header, msg));
    }

    /**
     * @Title:error
     * @Description:[error]
     */
    public static void error(String header, String msg) {
        Log.e(TAG, format(header, msg));
    }

    /**
     * @Title:format
     * @Description:[format formate the message]
     */
    private static String format(String header, String msg) {
        StringBuilder sb = new StringBuilder();
        // Header "Net" with msg "timeout" yields "[Net] timeout"; a null part is appended as
        // "null".
        sb.append("[").append(header).append("]").append(" ").append(msg);
        return sb.toString();
    }

}
