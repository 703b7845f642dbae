/*
 * Builds music-service request URLs from the caller's arguments and queues typed JSON requests
 * whose results reach the given listener. Each public method picks a fixed endpoint, adds its own
 * query values, lets appendPageParams add optional paging, wraps the URL in a MusicHttpJsonRequest
 * bound to the application context, and hands it to the shared RequestQueue singleton. Song lists
 * are decoded through a captured generic Type, and a single song through its class.
 */
package com.baidu.iot.sdk.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.iot.sdk.MusicAPI;
import com.baidu.iot.sdk.MusicRequestListener;
import com.baidu.iot.sdk.model.MusicPageInfo;
import com.baidu.iot.sdk.model.MusicQueryEnum;
import com.baidu.iot.sdk.model.MusicSong;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.net.RequestQueue;
import com.baidu.iot.sdk.net.http.MusicHttpJsonRequest;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

public class MusicApiImpl implements MusicAPI {

    private Context appContext;

    public MusicApiImpl(Context context) {
        // Only the application context is kept, so queued requests do not hold on to an activity
        // passed in as context.
        appContext = context.getApplicationContext();
    }

    @Override
    public void getSongDetail(final String songId,
            MusicRequestListener<MusicSong> viewListener) {

        String url = "http://s.xiaodu.baidu.com/v20161223/resource/musicdetail?song_id=" + songId;
        MusicHttpJsonRequest<MusicSong> request = new MusicHttpJsonRequest<MusicSong>(appContext, url,
                RequestMethod.GET, viewListener, MusicSong.class);
        RequestQueue.getInstance().addRequest(request);

    }

    @Override
    public void getPlayHistoryList(
            MusicRequestListener<List<MusicSong>> iotRequestListener,
            MusicPageInfo page) {

        String url = "http://s.xiaodu.baidu.com/v20161223/user/musicplayhistorylist";
        url = appendPageParams(url, page);
        // A TypeToken subclass is used because a class literal cannot carry the List element type
        // needed to decode each MusicSong.
        MusicHttpJsonRequest<List<MusicSong>> request = new MusicHttpJsonRequest<>(appContext, url,
                RequestMethod.GET, iotRequestListener,
                new TypeToken<List<MusicSong>>(){}.getType());
        RequestQueue.getInstance().addRequest(request);

    }

    @Override
    public void querySongSheet(String key, MusicQueryEnum queryEnum,
            MusicRequestListener<List<MusicSong>> iotRequestListener,
            MusicPageInfo page) {

        String url = "https://openapi-iot.baidu.com/v1/music/query";
        try {
            // Encoding turns spaces and non-ASCII text into escapes, so "a b" is sent as "a+b".
            key = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each case adds a sub-path and a parameter named after it; TAG with key "rock" gives
        // ".../query/tag?tag=rock", so paging is later joined with "&".
        switch (queryEnum) {
            case SINGER:
                url += "/singer?singer=" + key;
                break;
            case TAG:
                url += "/tag?tag=" + key;
                break;
            case TOP:
                url += "/top?top=" + key;
                break;
        }
        url = appendPageParams(url, page);
        MusicHttpJsonRequest<List<MusicSong>> request = new MusicHttpJsonRequest<>(appContext, url,
                RequestMethod.GET, iotRequestListener,
                new TypeToken<List<MusicSong>>(){}.getType());
        RequestQueue.getInstance().addRequest(request);

    }

    @Override public void getPlayList(final String deviceUuid,
                                      MusicRequestListener<List<MusicSong>> viewListener,
                                      MusicPageInfo pageInfo) {

        // The app key comes from manifest meta-data; when it is absent getMetaData returns null
        // and concatenation writes "appid=null".
        String url = "http://s.xiaodu.baidu.com/v20161223/resource/music?user_id=" + deviceUuid + "&appid=" + getMetaData(appContext, "com.baidu.dueriot.APP_KEY");
        url = appendPageParams(url, pageInfo);
        MusicHttpJsonRequest<List<MusicSong>> request = new MusicHttpJsonRequest<>(appContext, url,
                RequestMethod.GET, viewListener,
                new TypeToken<List<MusicSong>>() {
                }.getType());
        RequestQueue.getInstance().addRequest(request);
    }


    /**
     * Adds paging only for a non-null page, opening the query with "?" or extending it with "&"; a
     * bare path with page 2 and size 20 gains "?page=2&page_size=20".
     */
    private String appendPageParams(String url, MusicPageInfo page) {
        if (page != null) {
            if (url.indexOf("?") == -1) {
                url += "?";
            } else {
                url += "&";
            }
            url += "page=" + page.page
                    + "&page_size=" + page.page_size;
        }
        return url;
    }


    /**
     * Returns the manifest meta-data string under key, or null for a null context or key, an
     * unknown package, no meta-data bundle or a missing key.
     */
    private String getMetaData(Context ctx, String key) {
        if (ctx == null || key == null) {
            return null;
        }
        String resultData = null;
        try {
            ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                Bundle bundle = applicationInfo.metaData;
                if (null != bundle) {
                    resultData = bundle.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return resultData;
    }

}
