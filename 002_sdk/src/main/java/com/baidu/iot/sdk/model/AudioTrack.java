/*
 * Describes one playable audio track: identity, duration, cover, artists, album, price and
 * purchase flag. It also holds play links grouped by format and bitrate.
 */
package com.baidu.iot.sdk.model;

import com.google.gson.annotations.SerializedName;

public class AudioTrack {

    /**
     * 声音id
     */
    public String id;

    /**
     *  声音名称
     */
    public String name;

    /**
     * 声音时长
     */
    public long duration;

    /**
     * 封面图片
     */
    public CoverUrl cover_url;

    /**
     *歌手
     */
    public String[] artist;

    /**
     * 切片来源
     */
    public String source;

    /**
     * 播放链接
     */
    public AudioPlayUrl audioPlayUrl = new AudioPlayUrl();

    /**
     *专辑id
     */
    public long album_id;

    /**
     * 专辑
     */
    public String album_name;

    /**
     * 价格
     */
    public double price;

    /**
     * 分类
     */
    public String category_name;

    /**
     * 播放量
     */
    public long play_count;

    /**
     * 是否购买过
     */
    public int is_buy;

    public class CoverUrl{
        /**
         * 小图地址
         */
        public String small;
        /**
         * 中图地址
         */
        public String middle;
        /**
         * 大图地址
         */
        public String large;
    }

    /**
     * Static nested, so it can be created without an AudioTrack. Each track's field initializer
     * makes one, and the mp3, m4a and acc values inside stay null until set.
     */
    public static class AudioPlayUrl{

        public MP3 mp3;

        public M4A m4a;

        public ACC acc;

       public static class MP3{
           /**
            * Gson's SerializedName maps the JSON key "32" to url32, because a Java field name
            * cannot be a number. The same pattern covers 64 and 128.
            */
           @SerializedName("32")
           public String url32;

           @SerializedName("64")
           public String url64;

           @SerializedName("128")
           public String url128;
       }

        /**
         * M4A is the only format that also has a 24 key.
         */
        public static class M4A{
            @SerializedName("24")
            public String url24;

            @SerializedName("32")
            public String url32;

            @SerializedName("64")
            public String url64;

            @SerializedName("128")
            public String url128;
        }

        public static class ACC{
            @SerializedName("32")
            public String url32;

            @SerializedName("64")
            public String url64;

            @SerializedName("128")
            public String url128;
        }
    }

}
