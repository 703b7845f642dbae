/*
 * Computes request-signing values: SHA-1 hex digests over concatenated strings, the SDK name and
 * version label, and the MD5 of the app's first signing certificate, which is also stored through
 * CookieUtils. md5Hex and sha1Hex share toHex, which renders each digest byte as two lowercase hex
 * digits.
 */
package com.baidu.iot.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.iot.sdk.impl.AppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SdkInfoUtil {

    public static String sign(String clientId, String timestamp,
                              String nonce, String nonceType, String signatureMD5)
    {
        // Hashes nonceType, timestamp, nonce and clientId joined in that order with no separator,
        // giving 40 hex characters; a null part joins as the text "null".
        return sha1Hex((nonceType + timestamp + nonce + clientId).getBytes());
    }

    /**
     * Returns the SHA-1 of the access token, app key, SDK info, nonce and URL query, concatenated in
     * that order, as 40 lowercase hex characters.
     */
    public static String generateSignature(String ak, String appKey, String sdkInfo, String rand,
                                           String query) {
        return sha1Hex((ak + appKey + sdkInfo + rand + query).getBytes());
    }

    /**
     * Names the SDK and its version, for example "iot_android_sdk_1.0.0".
     */
    public static String getSdkInfo(Context context) {
        return AppConfig.SDK_NAME + "_" + AppConfig.SDK_VERSION;
    }

    public static String getSignatureMd5(Context context){
        String signatureMd5 = null;
        if(TextUtils.isEmpty(signatureMd5)){
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // GET_SIGNATURES returns the certificates the package was signed with; only the
                // first is hashed, giving 32 hex characters.
                packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (AppConfig.DEBUG) {
                    Log.d("SignatureUtils","package info signatures:"+packageInfo.signatures[0].toCharsString());
                }
                signatureMd5 = md5Hex(packageInfo.signatures[0].toByteArray());
                if (AppConfig.DEBUG) {
                    Log.d("SignatureUtils","compute md5hex string:"+signatureMd5);
                }
                // The value is saved before it is returned; a NameNotFoundException skips saving
                // and returns null.
                CookieUtils.saveSignatureMd5(context,signatureMd5);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return signatureMd5;
    }

    private static String md5Hex(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
    private static String sha1Hex(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(data);
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        // Null here means no SHA1 provider, and both signing methods then return null.
        return null;
    }


    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask drops sign extension before the shift, so byte 0xF0 (-16) gives indexes 15
            // then 0, written "f0".
            sb.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[data[i] & 0x0f]);
        }
        return sb.toString();
    }

}
