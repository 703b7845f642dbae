package com.baidu.iot.sdk.model;

/**
 * Progress of one OTA run on one device. id is the record's own id and differs from taskId.
 */
public class OtaTaskInfo {

    /**
     * unique id
     */
    public int id;

    /**
     * ota task id
     */
    public int taskId;

    /**
     * ota strategy id
     */
    public int otaStrategyId;

    /**
     * package id
     */
    public int packageId;

    /**
     * device uuid
     */
    public String deviceUuid;

    /**
     * os version that update to
     */
    public String osVersion;

    /**
     * ota status
     */
    public OtaStatus status;

    /**
     * ota log
     */
    public String eventLog;

    /**
     * progress
     */
    public float percent;

    /**
     * failure of ota
     */
    public String failure;

    /**
     * create time
     */
    public String createTime;

    /**
     * update time
     */
    public String updateTime;

    /**
     * Values for status; percent holds the progress separately.
     */
    public enum OtaStatus{
        CREATED,
        RUNNING,
        SUCCESS,
        FAILED,
        INSTALLED
    }
}
