package com.baidu.iot.sdk.model;

/**
 * Declaration order sets ordinal(), so append new constants at the end.
 */
public enum PropertyType {

    /**
     * REPORT type
     */
    REPORT,

    /**
     * RESOURCE type
     */
    RESOURCE
}
