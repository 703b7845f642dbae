/*
 * Describes one audio category by id, name and cover images. Its CoverUrl has the same small,
 * middle and large fields as the other audio models.
 */
package com.baidu.iot.sdk.model;

public class AudioCategory {
    /**
     * 分类Id
     */
    public long id;
    /**
     * 分类名称
     */
    public String category;
    /**
     * 分类图片
     */
    public CoverUrl cover_url;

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
