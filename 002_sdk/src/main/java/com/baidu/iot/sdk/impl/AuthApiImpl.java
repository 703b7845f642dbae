/*
 * Uses the stored access token to fetch the logged-in user's profile and to log out. Both methods
 * read the token through CookieUtils and send nothing when it is empty. getUserInfo then reports
 * an error, while logout simply returns. Logout queues a server logout request that carries the
 * token in a header, then wipes the stored tokens and WebView cookies, so later calls see no
 * session.
 */
package com.baidu.iot.sdk.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.iot.sdk.HttpStatus;
import com.baidu.iot.sdk.IoTException;
import com.baidu.iot.sdk.IoTRequestListener;
import com.baidu.iot.sdk.util.CookieUtils;
import com.baidu.iot.sdk.model.PageInfo;
import com.baidu.iot.sdk.model.UserInfo;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.net.RequestQueue;
import com.baidu.iot.sdk.net.http.HttpJsonRequest;
import com.baidu.iot.sdk.net.http.HttpRequest;

/**
 * <p>授权接口实现</p>
 *
 */
public class AuthApiImpl {

    public void getUserInfo(Context context, IoTRequestListener<UserInfo> listener) {
        // A missing key falls back to empty, so a never-saved token and one wiped by clearSession
        // both fail the check below.
        String accessToken = CookieUtils.get(context, "access_token", "");
        if (TextUtils.isEmpty(accessToken)) {
            listener.onError(new IoTException("Not logged in: no access token"));
            return;
        }

        // Here the token goes in the query string, whereas logout sends it as a header.
        String url = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser" + "?access_token=" + accessToken;
        HttpRequest request = new HttpJsonRequest<UserInfo>(url, RequestMethod.GET, listener, UserInfo.class);
        RequestQueue.getInstance().addRequest(request);
    }

    public void logout(Context context) {
        String accessToken = CookieUtils.get(context, "access_token", "");
        if(TextUtils.isEmpty(accessToken)) {
            return;
        }

        String url = AppConfig.getBaseUrl() + "/device/logout";
        // The listener only logs, so the caller of logout never learns whether the server call
        // succeeded.
        HttpRequest request = new HttpJsonRequest<String>(url, RequestMethod.POST,  new IoTRequestListener<String>() {
            @Override
            public void onError(IoTException e) {
                Log.d("IAMAPIImpl", "error=" + e);
            }

            @Override
            public void onFailed(HttpStatus httpStatus) {
                Log.d("IAMAPIImpl", "failed code=" + httpStatus);

            }

            @Override
            public void onSuccess(HttpStatus httpStatus, String result, PageInfo pageInfo) {
                if (HttpStatus.isSuccessCode(httpStatus)) {
                }
            }
        }, String.class);
        // The session is cleared below before the queue runs the request, so it carries its token.
        request.setHeader("X-IOT-Token", accessToken);

        RequestQueue.getInstance().addRequest(request);
        clearSession(context);
    }


    private void clearSession(Context context) {
        // Tokens are overwritten with empty values and the expiry with 0 rather than removed, so
        // readers using an empty default see no session afterwards.
        CookieUtils.put(context, "access_token", "");
        CookieUtils.put(context, "refresh_token", "");
        CookieUtils.put(context, "expires_in", "0");
        CookieUtils.remove(context, "");
        clearCookies(context);
    }


    private void clearCookies(Context context){
        // CookieSyncManager needs createInstance before getInstance, and sync flushes the cookie
        // removal to persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

}
