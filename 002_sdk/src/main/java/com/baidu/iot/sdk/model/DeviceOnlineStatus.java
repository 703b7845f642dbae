package com.baidu.iot.sdk.model;

/**
 * Online state of one device, keyed by deviceUuid; status is plain text, not an enum.
 */
public class DeviceOnlineStatus {

    /**
     * device uuid
     */
    private String deviceUuid;

    /**
     * online/offline
     */
    private String status;

    /**
     * get this device uuid
     * @return device uuid
     */
    public String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * get this device status
     * @return status
     */
    public String getStatus() {
        return status;
    }

}
