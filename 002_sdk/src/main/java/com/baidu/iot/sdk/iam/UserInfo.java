package com.baidu.iot.sdk.iam;

/**
 * IAM account fields; only userName can be read. This is a different class from
 * com.baidu.iot.sdk.model.UserInfo.
 */
public class UserInfo {

    /**
     * user unique id
     */
    private int uuid;
    /**
     * IAM userName
     */
    private String userName;
    /**
     * user name
     */
    private String displayName;

    /**
     * origin id
     */
    private String originId;

    /**
     * origin type
     */
    private String originType;

    /**
     * bduss
     */
    private String bduss;

    /**
     * ENABLE, DELETE
     */
    private UserStatus status;

    /**
     * create time
     */
    private String createTime;

    /**
     * user name
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Values for status.
     */
    public enum UserStatus{
        ENABLE,
        DELETE;
    }

}
