/*
 * Lazily created singleton that must be set up with initSDK before any method that calls
 * checkInit. initSDK keeps the application context and copies the app key, secret key, package
 * name and SDK info into AppConfig's static fields. Each create method then builds a fresh API
 * implementation around the stored context. Login state lives in key/value storage through
 * CookieUtils: setAccessToken writes three string entries, getAccessToken reads them back, and
 * isLogin looks only at the access token entry. Logout and user info are handed to a new
 * AuthApiImpl on each call.
 */
package com.baidu.iot.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.iot.sdk.iam.AccessToken;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.impl.AudioApiImpl;
import com.baidu.iot.sdk.impl.AuthApiImpl;
import com.baidu.iot.sdk.impl.DeviceApiImpl;
import com.baidu.iot.sdk.impl.MusicApiImpl;
import com.baidu.iot.sdk.impl.UpdateApiImpl;
import com.baidu.iot.sdk.model.UserInfo;
import com.baidu.iot.sdk.util.CookieUtils;
import com.baidu.iot.sdk.util.SdkInfoUtil;

/**
 * 设备管理类.
 */
public class IoTSDKManager {


    private static IoTSDKManager mInstance;
    private Context mContext;
    /**
     * Manifest meta-data names read by initSDK; if an entry is missing, the matching AppConfig
     * field is set to null.
     */
    private static final String KEY_APP_KEY = "com.baidu.dueriot.APP_KEY";
    private static final String KEY_SECRET_KEY = "com.baidu.dueriot.SECRET_KEY";


    public static final int TOKEN_INVAILD = 1;
    public static final int TOKEN_VAILD = 2;
    public static final int TOKEN_NOT_EXIST = 3;
    public static final int SERVER_ERROR = 4;


    /**
     * 无参构造函数.
     */
    private IoTSDKManager() {
    }

    /**
     * 获取单实例.
     *
     * @return IoTSDKManager
     */
    public static IoTSDKManager getInstance() {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (IoTSDKManager.class) {
                if (mInstance == null) {
                    mInstance = new IoTSDKManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * sdk初始化.
     *
     * @param context 上下文
     */
    public void initSDK(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to a short-lived context; this field being non-null is what checkInit tests.
        mContext = context.getApplicationContext();
        AppConfig.appKey = getMetaValue(mContext, KEY_APP_KEY);
        AppConfig.secretKey = getMetaValue(mContext, KEY_SECRET_KEY);
        AppConfig.packageName = context.getPackageName();
        AppConfig.sdkInfo = SdkInfoUtil.getSdkInfo(context);
    }


    /**
     * 获取设备接口.
     *
     * @return DeviceAPI
     */
    public DeviceAPI createDeviceAPI() {
        // Each call returns a new instance; before initSDK it throws a RuntimeException instead.
        checkInit();
        return new DeviceApiImpl(mContext);
    }


    /**
     * 获取固件升级接口.
     *
     * @return UpdateAPI
     */
    public UpdateAPI createUpdateAPI() {
        checkInit();
        return new UpdateApiImpl(mContext);
    }


    /**
     * 获取音频接口.
     *
     * @return AudioAPI
     */
    public AudioAPI createAudioAPI() {
        checkInit();
        return new AudioApiImpl(mContext);
    }

    /**
     * 获取音乐接口.
     *
     * @return MusicAPI
     */
    public MusicAPI createMusicAPI() {
        checkInit();
        return new MusicApiImpl(mContext);
    }


    /**
     * 获取Token.
     *
     * @return AccessToken
     */
    public AccessToken getAccessToken() {
        checkInit();
        AccessToken accessToken = new AccessToken();
        accessToken.setAccessToken(CookieUtils.getString(mContext, "access_token", ""));
        // Expiry is stored as a string; when the entry is absent the default 5184000 is parsed. A
        // stored value that is not a number makes Long.valueOf throw NumberFormatException.
        accessToken.setExpiresTime(Long.valueOf(CookieUtils.getString(mContext, "expires_in", "5184000")));
        accessToken.setRefreshToken(CookieUtils.getString(mContext, "refresh_token", ""));
        return accessToken;
    }

    /**
     * 保存Token.
     *
     * @param accessToken accessToken
     */
    public void setAccessToken(AccessToken accessToken) {
        // Writes the same three keys that getAccessToken reads; the expiry is stored as its
        // decimal string, e.g. 3600 becomes "3600".
        CookieUtils.putString(mContext, "access_token", accessToken.getAccessToken());
        CookieUtils.putString(mContext, "expires_in", accessToken.getExpiresTime() + "");
        CookieUtils.putString(mContext, "refresh_token", accessToken.getRefreshToken());
    }

    /**
     * 是否登录.
     *
     * @return boolean true 登录，false 未登录
     */
    public boolean isLogin() {
        checkInit();
        // Only the token's presence counts; the stored expiry is not checked.
        return !TextUtils.isEmpty(CookieUtils.getString(mContext, "access_token", ""));
    }

    /**
     * 退出登录.
     *
     */
    public void logout() {
        checkInit();
        new AuthApiImpl().logout(mContext);

    }

    /**
     * 请求用户信息.
     *
     * @param context         context
     * @param requestListener requestListener
     */
    public void requestUserInfo(Context context, IoTRequestListener<UserInfo> requestListener) {
        // Uses the context passed in, not the stored one, and does not call checkInit.
        new AuthApiImpl().getUserInfo(context, requestListener);
    }

    private void checkInit() {
        if (mContext == null) {
            throw new RuntimeException("Must call init method first !");
        }
    }

    /**
     * Returns null when the context or key is null, when the package is not found, when the app
     * has no meta-data bundle, or when the key is absent.
     */
    private String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return apiKey;
    }
}
