/*
 * Holds one audio album as public fields: identity, artists, cover images in three sizes, track
 * and play counts, timestamps, and purchase and subscription state. The counts are long values;
 * is_buy and is_subscribe are int flags and price is a double.
 */
package com.baidu.iot.sdk.model;

public class AudioAlbum {

    /**
     * 专辑id
     */
    public String id;
    /**
     * 标题
     */
    public String name;
    /**
     * 来源
     */
    public String source;
    /**
     * 歌手
     */
    public String[] artist;
    /**
     * 图片对象
     */
    public CoverUrl cover_url;
    /**
     * 分类名称
     */
    public String category_name;
    /**
     * 专辑声音数量
     */
    public long track_count;
    /**
     * 播放数量
     */
    public long play_count;
    /**
     * 专辑创建时间
     */
    public String create_time;
    /**
     * 专辑更新时间
     */
    public String update_time;
    /**
     * 专辑播放到百分比
     */
    public int play_percent;
    /**
     * 播放标识
     */
    public String play_token;
    /**
     * 是否购买过
     */
    public int is_buy;
    /**
     * 价格
     */
    public double price;
    /**
     * 是否订阅
     */
    public int is_subscribe;


    /**
     * A non-static inner class, so each instance needs an enclosing AudioAlbum. It carries only
     * the three cover image addresses.
     */
    public class CoverUrl {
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
}
