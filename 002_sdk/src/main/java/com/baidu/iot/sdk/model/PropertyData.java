/*
 * Holds one property value as text, with a getter and no setter.
 */
package com.baidu.iot.sdk.model;

/**
 * One value of a device property, as the device cloud reports it.
 */
public class PropertyData {

    private String value;

    public String getValue() {
        return value;
    }
}
