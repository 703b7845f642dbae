/*
 * Describes one device: identity, bind token, status, OS version, project, series, batch and
 * timestamps. Values are read through getters; only the name and the online status text have
 * setters. The state exists twice, as the DeviceStatus enum and as the separate onlineStatus
 * string, and this class keeps no link between them.
 */
package com.baidu.iot.sdk.model;

public class DeviceInfo {

    /**
     * device id
     */
    private long id;

    /**
     * device name
     */
    private String name;

    /**
     * region
     */
    private String region;

    /**
     * device unique id
     */
    private String deviceUuid;

    /**
     * bind token
     */
    private String bindToken;

    /**
     * mac id
     */
    private String macId;

    /**
     * DeviceStatus { ERROR, ONLINE, OFFLINE, DELETED, UNACTIVATED, ACTIVATED }
     */
    private DeviceStatus status;

    /**
     * os version
     */
    private String osVersion;

    /**
     * user uuid
     */
    private String accountUuid;

    /**
     * project id
     */
    private int projectId;

    /**
     * os version id
     */
    private int osVersionId;

    /**
     * device batch id
     */
    private int deviceBatchId;

    /**
     * device activate time
     */
    private String activateTime;

    /**
     * device create time
     */
    private String createTime;

    /**
     * device update time
     */
    private String updateTime;

    /**
     * project name
     */
    private String projectName;

    /**
     * project series name
     */
    private String seriesName;

    /**
     * production batch
     */
    private String batchName;

    /**
     * type name
     */
    private String type;

    /**
     * online/offline
     */
    private String onlineStatus;

    /**
     * app type name
     */
    private String appType;

    /**
     * device status
     */
    public enum DeviceStatus{
        /**
         * The values that status may hold. getStatus returns null if no value was ever assigned.
         */
        ERROR,
        ONLINE,
        OFFLINE,
        DELETED,
        UNACTIVATED,
        ACTIVATED
    }

    /**
     * Primitive fields such as id, projectId, osVersionId and deviceBatchId read 0 when never
     * assigned.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * Returns the bindToken field; the getter's name differs from the field's name.
     */
    public String getToken() {
        return bindToken;
    }

    public String getMacId() {
        return macId;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getOsVersionId() {
        return osVersionId;
    }

    public int getDeviceBatchId() {
        return deviceBatchId;
    }

    /**
     * Timestamps are kept as strings exactly as given; this class parses no dates.
     */
    public String getActivateTime() {
        return activateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getSeriesName() {
        return seriesName;
    }

    /**
     * project name
     * @return project name
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * type
     * @return type name
     */
    public String getType() {
        return type;
    }

    /**
     * production batch
     * @return batch name
     */
    public String getBatchName() {
        // batchName has a getter but is not included in toString.
        return batchName;
    }

    /**
     * Online or offline as text, independent of the status enum; setOnlineStatus can overwrite it.
     */
    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * app type
     * @return app type name
     */
    public String getAppType() {
        return appType;
    }

    /**
     * Lists every field except batchName and onlineStatus. String values are wrapped in single
     * quotes, so a null name prints as name='null'.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", region='" + region + '\'' +
                ", deviceUuid='" + deviceUuid + '\'' +
                ", bindToken='" + bindToken + '\'' +
                ", macId='" + macId + '\'' +
                ", status=" + status +
                ", osVersion='" + osVersion + '\'' +
                ", accountUuid='" + accountUuid + '\'' +
                ", projectId=" + projectId +
                ", osVersionId=" + osVersionId +
                ", deviceBatchId=" + deviceBatchId +
                ", activateTime='" + activateTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", projectName='" + projectName + '\'' +
                ", seriesName='" + seriesName + '\'' +
                ", type='" + type + '\'' +
                ", appType='" + appType + '\'' +
                '}';
    }
}
