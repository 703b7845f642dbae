/*
 * HTTP verbs; each constant's name is sent as the request method.
 */
package com.baidu.iot.sdk.net;

public enum RequestMethod {

    POST, GET, PUT, DELETE, HEAD, OPTIONS

}
