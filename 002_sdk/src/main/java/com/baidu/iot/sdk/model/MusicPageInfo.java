/*
 * Holds page-numbered paging for music results: the current page, the page size and the total page
 * count.
 */
package com.baidu.iot.sdk.model;

public class MusicPageInfo {

    public int page;

    public int page_size;

    public int total_page;

    /**
     * The output starts with the label PageInfo, the same label the offset-based PageInfo class
     * uses.
     */
    @Override
    public String toString() {
        return "PageInfo{" +
                "page=" + page +
                ", page_size=" + page_size +
                ", total_page=" + total_page +
                '}';
    }
}
