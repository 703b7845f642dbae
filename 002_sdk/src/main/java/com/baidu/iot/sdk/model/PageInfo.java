/*
 * Holds offset-based paging: the start offset, the limit and the total count.
 */
package com.baidu.iot.sdk.model;

public class PageInfo {

    /**
     * start offset
     */
    public int start;
    public int limit;
    public int total;

    /**
     * Prints all three fields, for example PageInfo{start=0, limit=20, total=5}.
     */
    @Override
    public String toString() {
        return "PageInfo{" +
                "start=" + start +
                ", limit=" + limit +
                ", total=" + total +
                '}';
    }
}
