/*
 * Names the four request methods: GET, PUT, POST and DELETE.
 */
package com.baidu.iot.sdk.model;

public enum ResourceMethod {

    /**
     * Method type
     */
    GET,
    PUT,
    POST,
    DELETE
}
