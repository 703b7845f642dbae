package com.baidu.iot.sdk;

import com.baidu.iot.sdk.model.MusicPageInfo;
import com.baidu.iot.sdk.model.MusicQueryEnum;
import com.baidu.iot.sdk.model.MusicSong;

import java.util.List;

/**
 * 音乐API.
 */
public interface MusicAPI {
    /**
     * 获取音乐详情.
     *
     * @param id              音乐ID
     * @param requestListener 请求返回回调对象.
     */
    void getSongDetail(String id, MusicRequestListener<MusicSong> requestListener);


    /**
     * 获取音乐播放历史
     *
     * @param requestListener 请求返回回调对象.
     * @param pageInfo        分页信息.
     */
    void getPlayHistoryList(MusicRequestListener<List<MusicSong>> requestListener,
                                   MusicPageInfo pageInfo);

    /**
     * 查询音乐歌单.
     *
     * @param question        question
     * @param type            type
     * @param requestListener 请求返回回调对象.
     * @param pageInfo        分页信息.
     */
    void querySongSheet(String question, MusicQueryEnum type,MusicRequestListener<List<MusicSong>> requestListener,
                           MusicPageInfo pageInfo);

    /**
     * 获取歌单下音乐列表.
     *
     * @param listId          listId
     * @param requestListener 请求返回回调对象.
     * @param pageInfo        分页信息.
     */
    void getPlayList(String listId, MusicRequestListener<List<MusicSong>> requestListener,
                            MusicPageInfo pageInfo);

}
