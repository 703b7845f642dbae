/*
 * Holds two helpers: randomString draws random alphanumeric strings, and buildCommonUrl appends
 * the app, device and SDK parameters that requests to the SDK's server carry.
 */
package com.baidu.iot.sdk.util;

import android.content.Context;

import com.baidu.iot.sdk.impl.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class RandomUtils {
    /**
     * 随机生成指定长度的字符串
     */
    public static String randomString(int length) {
        String randomBefore = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        StringBuffer buf = new StringBuffer(randomBefore);
        StringBuffer mac = new StringBuffer();

        Random rand = new Random();

        int len = buf.length();
        // Each position draws independently and uniformly from the 62 characters, so repeats can
        // occur; a length of zero or less gives "".
        for (int i = 0; i < length; i++) {
            int n = rand.nextInt(len);
            mac.append(buf.charAt(n));
        }
        return mac.toString();
    }

    /**
     * Appends the common app and device query parameters to the given url.
     */
    public static String buildCommonUrl(Context context, String url) {
        String ret = null;
        StringBuilder buf = new StringBuilder();
        buf.append(url);
        // A URL without "?" gains one, a URL ending in "?" gets nothing, and any other gets "&",
        // so "/a?x=1" continues as "/a?x=1&pkg=...".
        if (!url.contains("?")) {
            buf.append('?');
        } else if (!url.endsWith("?")) {
            buf.append("&");
        }

        try {
            buf.append("pkg=").append(URLEncoder.encode(context.getPackageName(), "UTF-8"));
            buf.append("&vc=").append(DeviceInfo.getVersionCode(context));
            buf.append("&vn=").append(DeviceInfo.getVersionName(context));
            buf.append("&model=").append(URLEncoder.encode(DeviceInfo.getModel(context), "UTF-8"));
            buf.append("&av=").append(URLEncoder.encode(DeviceInfo.getSdkVersion(context), "UTF-8"));
            buf.append("&im=").append(URLEncoder.encode(DeviceInfo.getDeviceId2(context), "UTF-8"));
            buf.append("&ntt=").append(URLEncoder.encode(DeviceInfo.getNetworkType(context), "UTF-8"));
            buf.append("&sdk_v=").append(AppConfig.SDK_VERSION);
            ret = buf.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // ret stays null only if encoding throws, and every Java platform supports UTF-8.
        return ret;
    }
}
