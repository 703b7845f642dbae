/*
 * Four value kinds: integer, double, string and boolean.
 */
package com.baidu.iot.sdk.model;

/**
 * resource type
 */
public enum TypeEnum {

    INT,
    DOUBLE,
    STRING,
    BOOLEAN
}
