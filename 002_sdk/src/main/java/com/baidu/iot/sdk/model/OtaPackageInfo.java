package com.baidu.iot.sdk.model;

/**
 * An OTA package for one project and OS version. It can be downloaded over CoAP or HTTP, and md5
 * and size describe the file.
 */
public class OtaPackageInfo {

    /**
     * file id
     */
    public String fileId;

    /**
     * project id
     */
    public int projectId;

    /**
     * os version id
     */
    public int osVersionId;

    /**
     * os version
     */
    public String osVersion;

    /**
     * package status
     */
    public PackageStatus status;

    /**
     * create time
     */
    public String createTime;

    /**
     * update time
     */
    public String updateTime;

    /**
     * md5 of package
     */
    public String md5;

    /**
     * package description
     */
    public String description;

    /**
     * size of package
     */
    public long size;

    /**
     * coap download uri
     */
    public String coapDownloadUri;

    /**
     * http download uri
     */
    public String httpDownloadUri;

    /**
     * Values for status.
     */
    public enum PackageStatus{
        ERROR,
        RELEASED,
        RESERVED,
        DELETED,
        INVALID
    }

}
