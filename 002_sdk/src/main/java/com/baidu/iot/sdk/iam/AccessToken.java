/*
 * Holds a session's access token, refresh token and access-token lifetime as plain fields with
 * getters and setters that do no checking; until set, the tokens are null and the lifetime is 0.
 */
package com.baidu.iot.sdk.iam;

/**
 * The session's OAuth tokens, as IoTSDKManager stores them.
 */
public class AccessToken {

    private String accessToken;

    private String refreshToken;

    /**
     * Lifetime of the access token in seconds, as the token endpoint's expires_in gives it.
     */
    private long expiresTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
