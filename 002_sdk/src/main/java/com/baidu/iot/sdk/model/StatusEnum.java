/*
 * Lists five run states: RUNNABLE, RUNNING, SUSPENDED, FINISHED and ABORTED.
 */
package com.baidu.iot.sdk.model;

public enum StatusEnum {

    FINISHED,
    SUSPENDED,
    RUNNABLE,
    ABORTED,
    RUNNING
}
