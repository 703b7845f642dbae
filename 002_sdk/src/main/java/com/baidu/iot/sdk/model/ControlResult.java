/*
 * Holds the content of a resource together with its code and that code's description.
 */
package com.baidu.iot.sdk.model;

public class ControlResult {

    /**
     * 资源内容
     */
    public String content;

    /**
     * 资源码
     */
    public String code;

    /**
     * 资源码描述
     */
    public String name;

}
