/*
 * Fetches audio catalogue data (categories, albums, tracks, play, history, interest and
 * subscription lists) and subscribes to albums, all as JSON HTTP requests. Every public method
 * follows the same path. It builds a URL from a fixed endpoint plus query parameters and adds
 * paging through appendPageParams when a page object is given. It then picks the Gson target type,
 * wraps everything in an AudioHttpJsonRequest with the caller's listener, and hands it to the
 * shared RequestQueue singleton. The methods return at once, and results reach the listener later
 * from the queue. The only state is the application context captured at construction.
 */
package com.baidu.iot.sdk.impl;

import android.content.Context;

import com.baidu.iot.sdk.AudioAPI;
import com.baidu.iot.sdk.AudioRequestListener;
import com.baidu.iot.sdk.model.AudioAlbum;
import com.baidu.iot.sdk.model.AudioCategory;
import com.baidu.iot.sdk.model.AudioPageInfo;
import com.baidu.iot.sdk.model.AudioTrack;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.net.RequestQueue;
import com.baidu.iot.sdk.net.http.AudioHttpJsonRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * <p>音频Api实现</p>
 */
public class AudioApiImpl implements AudioAPI {

    /**
     * 主题分类列表
     */
    private static final String AUDIO_CATEGORIES = "http://xiaodu.baidu.com/unicast/api/categorylist";
    /**
     * 主题下的专辑列表
     */
    private static final String AUDIO_ALBUM_LIST = "http://xiaodu.baidu.com/unicast/api/albumlist";
    /**
     * 专辑详情
     */
    private static final String AUDIO_ALBUM_DETAIL = "http://xiaodu.baidu.com/unicast/api/album";
    /**
     * 专辑下的音频列表
     */
    private static final String AUDIO_TRACK_LIST = "http://xiaodu.baidu.com/unicast/api/tracklist";
    /**
     * 音频详情
     */
    private static final String AUDIO_TRACK_DETAIL = "http://xiaodu.baidu.com/unicast/api/track";
    /**
     * 单设备风格播放列表
     */
    private static final String AUDIO_PLAY_LIST = "http://xiaodu.baidu.com/unicast/api/playlist";
    /**
     * 历史播放记录
     */
    private static final String AUDIO_HISTORY_LIST = "http://xiaodu.baidu.com/unicast/api/historylist";
    /**
     * 感兴趣的音频列表
     */
    private static final String AUDIO_INTEREST_LIST = "http://xiaodu.baidu.com/unicast/api/interestlist";
    /**
     * 订阅/取消订阅专辑
     */
    private static final String AUDIO_SUBSCRIBE = "http://xiaodu.baidu.com/unicast/api/subscribe";
    /**
     * 已订阅的专辑列表
     */
    private static final String AUDIO_SUBSCRIBE_LIST = "http://xiaodu.baidu.com/unicast/api/subscribelist";


    /**
     * Passed unchanged to every AudioHttpJsonRequest built by this class.
     */
    private Context context;

    public AudioApiImpl(Context context) {
        // Keeping the application context rather than the caller's means queued requests do not
        // hold on to an Activity after it finishes.
        this.context = context.getApplicationContext();
    }

    @Override
    public void getCategoryList(AudioRequestListener<List<AudioCategory>> listener) {
        // The anonymous TypeToken subclass keeps the List element type, which is erased at
        // runtime, so Gson can build a List of AudioCategory rather than generic maps.
        Type type = new TypeToken<List<AudioCategory>>(){}.getType();
        // No query string and no paging, so the category list is always requested whole.
        AudioHttpJsonRequest<List<AudioCategory>> request = new AudioHttpJsonRequest<List<AudioCategory>>(context, AUDIO_CATEGORIES, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getAlbumList(String categoryId, AudioRequestListener<List<AudioAlbum>> listener, AudioPageInfo page) {
        // The id is concatenated as given, without URL encoding, so it must already be valid
        // inside a query string.
        String url = AUDIO_ALBUM_LIST + "?category=" + categoryId;
        // The URL already has '?', so paging joins with '&': category 7, page 2, psize 20 gives
        // ...albumlist?category=7&page=2&page_size=20.
        url = appendPageParams(url, page);
        Type type = new TypeToken<List<AudioAlbum>>(){}.getType();
        AudioHttpJsonRequest<List<AudioAlbum>> request = new AudioHttpJsonRequest<List<AudioAlbum>>(context, url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getAlbumDetail(String albumid, AudioRequestListener<AudioAlbum> listener) {
        String url = AUDIO_ALBUM_DETAIL + "?albumid=" + albumid;
        // A single object is expected, so the plain class is enough as the Gson target and no
        // TypeToken is needed.
        AudioHttpJsonRequest<AudioAlbum> request = new AudioHttpJsonRequest<AudioAlbum>(context, url, RequestMethod.GET, listener, AudioAlbum.class);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getTrackList(String albumid, AudioRequestListener<List<AudioTrack>> listener, AudioPageInfo page) {
        String url = AUDIO_TRACK_LIST + "?albumid=" + albumid;
        // Same paging rule as getAlbumList: the albumid parameter is already present, so page and
        // page_size follow an '&'.
        url = appendPageParams(url, page);
        Type type = new TypeToken<List<AudioTrack>>(){}.getType();
        AudioHttpJsonRequest<List<AudioTrack>> request = new AudioHttpJsonRequest<List<AudioTrack>>(context, url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getTrackDetail(String trackid, AudioRequestListener<AudioTrack> listener) {
        String url = AUDIO_TRACK_DETAIL + "?trackid=" + trackid;
        AudioHttpJsonRequest<AudioTrack> request = new AudioHttpJsonRequest<AudioTrack>(context, url, RequestMethod.GET, listener, AudioTrack.class);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getPlayList(String cuid, AudioRequestListener<List<AudioTrack>> listener, AudioPageInfo page) {
        // Same shape as getTrackList, but keyed by cuid instead of an album id.
        String url = AUDIO_PLAY_LIST + "?cuid=" + cuid;
        url = appendPageParams(url, page);
        Type type = new TypeToken<List<AudioTrack>>(){}.getType();
        AudioHttpJsonRequest<List<AudioTrack>> request = new AudioHttpJsonRequest<List<AudioTrack>>(context, url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getHistoryTrackList(AudioRequestListener<List<AudioTrack>> listener, AudioPageInfo page) {
        String url = AUDIO_HISTORY_LIST;
        // The bare endpoint has no query string, so appendPageParams starts with '?', and with a
        // null page the endpoint is sent as is.
        url = appendPageParams(url, page);
        Type type = new TypeToken<List<AudioTrack>>(){}.getType();
        AudioHttpJsonRequest<List<AudioTrack>> request = new AudioHttpJsonRequest<List<AudioTrack>>(context, url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getInterestTrackList(AudioRequestListener<List<AudioTrack>> listener, AudioPageInfo page) {
        String url = AUDIO_INTEREST_LIST;
        // As in getHistoryTrackList, paging is the only query here, so a null page sends no
        // parameters at all.
        url = appendPageParams(url, page);

        Type type = new TypeToken<List<AudioTrack>>(){}.getType();
        AudioHttpJsonRequest<List<AudioTrack>> request = new AudioHttpJsonRequest<List<AudioTrack>>(context, url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }


    @Override
    public void subscribeAlbum(String albumid, AudioRequestListener<AudioAlbum> listener) {
        String url = AUDIO_SUBSCRIBE + "?albumid=" + albumid;
        // The only POST in this class, yet the album id still travels in the query string and no
        // body is set; the reply is parsed as one AudioAlbum.
        AudioHttpJsonRequest<AudioAlbum> request = new AudioHttpJsonRequest<AudioAlbum>(context, url, RequestMethod.POST, listener, AudioAlbum.class);
        RequestQueue.getInstance().addRequest(request);
    }


    @Override
    public void getSubscribeAlbumList(AudioRequestListener<List<AudioAlbum>> listener, AudioPageInfo page) {
        String url = AUDIO_SUBSCRIBE_LIST;
        // Paging is the only query for the subscription list, so a null page leaves the endpoint
        // untouched.
        url = appendPageParams(url, page);
        Type type = new TypeToken<List<AudioAlbum>>(){}.getType();
        AudioHttpJsonRequest<List<AudioAlbum>> request = new AudioHttpJsonRequest<List<AudioAlbum>>(context, url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }


    /**
     * 设置分页参数
     */
    private String appendPageParams(String url, AudioPageInfo info) {
        // A null page adds nothing and returns the URL unchanged, leaving page size to the server.
        if (info != null) {
            // The separator depends on whether a query string already exists, so callers may pass
            // either a bare endpoint or one with parameters.
            if (url.indexOf("?") == -1) {
                url += "?";
            } else {
                url += "&";
            }
            // Values are written without range checks: page 1 and psize 10 add
            // page=1&page_size=10.
            url += "page=" + info.page + "&page_size=" + info.psize;
        }
        return url;
    }

}
