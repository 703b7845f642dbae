/*
 * Describes one song as public fields: identity, singers, links, lyrics, publishing details, a
 * payment flag and album entries. Most values, including duration, score and hot, are kept as
 * strings.
 */
package com.baidu.iot.sdk.model;

import java.util.List;

public class MusicSong {

    public String id;
    public String name;

    /**
     * singer name
     */
    public String[] singer_name;

    public String duration;

    public String url;

    public String[] genre;
    public String[] tag;

    public String same_name_url;

    public String streaming_vedio_url;

    public String head_image_url;

    /**
     * score for single song
     */
    public String score;

    public String publish_time;

    public String publish_company;

    public int is_need_pay_listen;

    public String from_site;

    public String hot;

    /**
     * lyric content
     */
    public String lycContent;

    public String wap_lycUrl;

    public String lycUrl;

    public String lycDownload;
    public String language;

    public String[] original_singer;
    public String[] primitive_singer;
    public String[] lyricist;
    public String[] composer;

    /**
     * A list of AlbumInfo entries. AlbumInfo is a non-static inner class, so each instance is tied
     * to an enclosing MusicSong.
     */
    public List<AlbumInfo> album_info;

    public class AlbumInfo{
        public String album_name;

        public String album_id;

        public String album_url;

        public String album_url_md5;
    }

}
