/*
 * Names the two transport protocols, COAP and HTTP.
 */
package com.baidu.iot.sdk.model;

public enum Protocol {

    /**
     * Protocol type
     */
    COAP,
    HTTP
}
