package com.baidu.iot.sdk;

import com.baidu.iot.sdk.model.DeviceOtaInfo;
import com.baidu.iot.sdk.model.OtaPackageInfo;
import com.baidu.iot.sdk.model.OtaTaskInfo;

/**
 * 固件升级接口.
 */
public interface UpdateAPI {

    /**
     * 查看设备是否需要更新.
     *
     * @param deviceIdKey     deviceId
     * @param requestListener requestListener
     */
    void checkOta(String deviceIdKey, IoTRequestListener<DeviceOtaInfo> requestListener);


    /**
     * 获取升级详情.
     *
     * @param otaPackageId    otaPackageId
     * @param requestListener requestListener
     */
    void getOtaPackageInfo(String otaPackageId, IoTRequestListener<OtaPackageInfo> requestListener);

    /**
     * 创建升级任务.
     *
     * @param deviceOtaInfo   deviceOtaInfo
     * @param requestListener requestListener
     */
    void createOtaTask(DeviceOtaInfo deviceOtaInfo, IoTRequestListener<Boolean> requestListener);


    /**
     * 查询升级任务状态.
     *
     * @param otaTaskId       otaTaskId
     * @param requestListener requestListener
     */
    void getOtaTaskStatus(String otaTaskId, IoTRequestListener<OtaTaskInfo> requestListener);


}
