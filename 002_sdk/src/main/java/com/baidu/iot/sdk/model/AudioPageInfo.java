/*
 * Carries paging state for audio lists, along with a play position and a play token.
 */
package com.baidu.iot.sdk.model;

public class AudioPageInfo {
    /**
     * 当前页
     */
    public int page;
    /**
     * 每页显示多少条记录
     */
    public int psize;

    /**
     * 总条数
     */
    public int total;

    /**
     * 播放的位置
     */
    public int play_postion;

    /**
     * 播放标识
     */
    public long play_token;

    /**
     * Prints only page, psize and total; play_postion and play_token are left out.
     */
    @Override
    public String toString() {
        return "AudioPageInfo{" +
                "page=" + page +
                ", psize=" + psize +
                ", total=" + total +
                '}';
    }
}
