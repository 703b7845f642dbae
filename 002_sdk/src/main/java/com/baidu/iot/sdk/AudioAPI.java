package com.baidu.iot.sdk;

import com.baidu.iot.sdk.model.AudioAlbum;
import com.baidu.iot.sdk.model.AudioCategory;
import com.baidu.iot.sdk.model.AudioPageInfo;
import com.baidu.iot.sdk.model.AudioTrack;

import java.util.List;

/**
 * 音频接口.
 *
 */
public interface AudioAPI {
    /**
     * 获取分类列表
     * 在线音频专辑分类列表
     *
     * @param requestListener http request listener
     */
    void getCategoryList(AudioRequestListener<List<AudioCategory>> requestListener);

    /**
     * 获取专辑列表
     * @param categoryId 分类id
     * @param requestListener http 请求结果
     * @param pageInfo 分页信息
     */
    void getAlbumList(String categoryId,
                      AudioRequestListener<List<AudioAlbum>> requestListener,
                      AudioPageInfo pageInfo);


    /**
     * 获取专辑详情.
     * @param albumId 专辑id
     * @param requestListener http 请求结果
     */
    void getAlbumDetail(String albumId,AudioRequestListener<AudioAlbum> requestListener);

    /**
     * 获取专辑下节目列表.
     * @param albumId 专辑id
     * @param requestListener http 请求结果
     * @param pageInfo 分页信息
     */
    void getTrackList(String albumId,
                      AudioRequestListener<List<AudioTrack>> requestListener,
                      AudioPageInfo pageInfo);

    /**
     * 获取节目详情.
     * @param trackId 节目id
     * @param requestListener http 请求结果
     */
    void getTrackDetail(String trackId,AudioRequestListener<AudioTrack> requestListener);

    /**
     * 获取播放列表.
     * @param playlistId 播放列表id
     * @param requestListener http 请求结果
     * @param pageInfo 分页信息
     */
    void getPlayList(String playlistId,
                     AudioRequestListener<List<AudioTrack>> requestListener,
                     AudioPageInfo pageInfo);

    /**
     * 获取音频历史列表.
     * @param requestListener http 请求结果
     * @param pageInfo 分页信息
     */
    void getHistoryTrackList(AudioRequestListener<List<AudioTrack>> requestListener,
                             AudioPageInfo pageInfo);

    /**
     * 获取兴趣推荐列表.
     * @param requestListener http 请求结果
     * @param pageInfo 分页信息
     */
    void getInterestTrackList(AudioRequestListener<List<AudioTrack>> requestListener,
                              AudioPageInfo pageInfo);

    /**
     * 订阅专辑/取消订阅专辑.
     * @param albumId 专辑id
     * @param requestListener http 请求结果
     */
    void subscribeAlbum(String albumId,AudioRequestListener<AudioAlbum> requestListener);


    /**
     * 获取已订阅的专辑列表.
     * @param requestListener http 请求结果
     * @param pageInfo 分页信息
     */
    void getSubscribeAlbumList(AudioRequestListener<List<AudioAlbum>> requestListener,
                               AudioPageInfo pageInfo);

}
