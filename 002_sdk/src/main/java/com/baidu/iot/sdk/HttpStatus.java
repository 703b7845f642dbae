/*
 * Maps HTTP response codes onto a fixed set of status constants and lets callers attach
 * per-response details (server response code, message, client id and secret) to those constants.
 * getEnumByCode turns a raw code into a constant, and isSuccessCode classifies a constant as
 * success or not. Each enum constant is one shared instance, so details set on it are seen by
 * every other holder of that constant until they are set again.
 */
package com.baidu.iot.sdk;

/**
 * Http请求返回状态.
 *
 * @see #toString()
 */
public enum HttpStatus {
    /**
     * 未知错误代码.
     */
    ERROR(-1),
    /**
     * 服务器错误.
     */
    SERVER_ERROR(500),
    /**
     * 请求格式错误.
     */
    REQUEST_ERROR(406),
    /**
     * 没有找到URL.
     */
    URL_NOT_FOUND(404),
    /**
     * 用户没有权限.
     */
    USER_NO_PERMISSION(403),
    /**
     * 用户认证失败.
     */
    USER_VERIFY_FAILED(401),
    /**
     * 删除成功.
     */
    DELETE_SUCCESS(204),

    /**
     * 创建成功.
     */
    PUT_OR_POST_SUCCESS(201),

    /**
     * 查询成功.
     */
    GET_SUCCESS(200);


    /**
     * Fixed code given to the constructor; ERROR carries -1, which is not a real HTTP code.
     */
    private int httpStatusCode;

    /**
     * This field and the three below are mutable and are not part of the constant's identity.
     */
    private int responseCode;

    private String msg;

    private String clientId;
    private String clientSecret;


    HttpStatus(int code) {
        this.httpStatusCode = code;
    }

    public int getHttpCode() {
        return httpStatusCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return msg;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Any code without a case falls to ERROR, e.g. 302 gives ERROR and getHttpCode then returns
     * -1. 202 and 204 both map to DELETE_SUCCESS, so an input of 202 comes back with getHttpCode
     * 204.
     */
    public static HttpStatus getEnumByCode(int code) {
        switch (code) {
            case 200:
                return HttpStatus.GET_SUCCESS;
            case 201:
                return HttpStatus.PUT_OR_POST_SUCCESS;
            case 202:
            case 204:
                return HttpStatus.DELETE_SUCCESS;

            case 401:
                return HttpStatus.USER_VERIFY_FAILED;
            case 403:
                return HttpStatus.USER_NO_PERMISSION;
            case 404:
                return HttpStatus.URL_NOT_FOUND;
            case 406:
                return HttpStatus.REQUEST_ERROR;
            case 500:
                return HttpStatus.SERVER_ERROR;
            default:
                return HttpStatus.ERROR;
        }
    }

    /**
     * Only the three success constants pass; every other constant, and null, gives false.
     */
    public static boolean isSuccessCode(HttpStatus httpStatus) {
        return (httpStatus == HttpStatus.GET_SUCCESS
                || httpStatus == HttpStatus.PUT_OR_POST_SUCCESS
                || httpStatus == HttpStatus.DELETE_SUCCESS);
    }

    @Override
    public String toString() {
        return "HttpStatus{"
                + "httpStatusCode=" + httpStatusCode
                + ", responseCode=" + responseCode
                + ", msg='" + msg + '\''
                + ", needAuth_ak=" + clientId
                + ", needAuth_sk=" + clientSecret
                + '}';
    }

}
