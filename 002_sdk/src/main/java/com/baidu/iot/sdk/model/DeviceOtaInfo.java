package com.baidu.iot.sdk.model;

/**
 * OTA state of one device. otaTaskId starts at -1, while the other ids start at 0.
 */
public class DeviceOtaInfo {

    /**
     * device uuid
     */
    public String deviceUuid;

    /**
     * new os version
     */
    public String newOsVersion;

    /**
     * os version id
     */
    public int osVersionId;

    /**
     * ota type , PASSIVE or SILENT
     */
    public DeviceOtaType type;

    /**
     * is ota updating
     */
    public boolean isUpdating;

    /**
     * package id
     */
    public int packageId;

    /**
     * ota strategy id
     */
    public int strategyId;

    /**
     * ota task id
     */
    public int otaTaskId = -1;

    /**
     * Values for type.
     */
    public enum DeviceOtaType{

        PASSIVE,
        SILENT
    }

}
