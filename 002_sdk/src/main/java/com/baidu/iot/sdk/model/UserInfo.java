/*
 * Carries a user's uid, name and portrait as read-only strings.
 */
package com.baidu.iot.sdk.model;

public class UserInfo {

    private String uid;
    private String uname;
    private String portrait;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getPortrait() {
        return portrait;
    }

    /**
     * Joins the fields in query-string style with '&'. Fields that were never set append as null,
     * for example uid=null&uname=null followed by the portrait part.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("uid=");
        sb.append(uid);
        sb.append("&uname=");
        sb.append(uname);
        sb.append("&portrait");
        sb.append(portrait);
        return sb.toString();
    }
}
