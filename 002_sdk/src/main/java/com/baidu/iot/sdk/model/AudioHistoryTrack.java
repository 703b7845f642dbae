/*
 * Records one play-history entry for a track: the track and its album, its duration, the playback
 * offset reached and the entry's timestamps.
 */
package com.baidu.iot.sdk.model;

public class AudioHistoryTrack {
    /**
     * Id of the history entry itself, kept separate from track_id.
     */
    public long id;
    /**
     * 声音id
     */
    public long track_id;
    /**
     * 专辑id
     */
    public long album_id;
    /**
     * 专辑名称
     */
    public String album_name;
    /**
     * 声音时长
     */
    public long duration;
    /**
     * 切片来源
     */
    public String source;
    /**
     * 播放进度
     */
    public long offset;
    /**
     * 创建时间
     */
    public String create_time;
    /**
     * 更新时间
     */
    public String update_time;
    /**
     * 来源图标
     */
    public String source_icon;
}
