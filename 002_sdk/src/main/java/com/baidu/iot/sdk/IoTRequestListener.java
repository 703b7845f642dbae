package com.baidu.iot.sdk;

import com.baidu.iot.sdk.model.PageInfo;

/**
 * Http请求返回接口.
 * @param <T> 返回业务数据类型
 */

public interface IoTRequestListener<T> {

    /**
     * 请求返回后的成功回调.
     * @param httpStatus http请求返回状态码
     * @param data 数据
     * @param pageInfo 分页信息
     */
    void onSuccess(HttpStatus httpStatus, T data, PageInfo pageInfo);


    /**
     * http请求返回非200类型的失败回调.
     * @param httpStatus http请求返回状态码
     */
    void onFailed(HttpStatus httpStatus);

    /**
     * 请求失败回调.
     * @param exception 异常信息
     */
    void onError(IoTException exception);
}
