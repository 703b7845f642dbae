package com.baidu.iot.sdk.model;

/**
 * search for music category
 */

public enum  MusicQueryEnum {

    /**
     * singer
     */
    SINGER,

    /**
     * tag
     */
    TAG,

    /**
     * top list
     */
    TOP
}
