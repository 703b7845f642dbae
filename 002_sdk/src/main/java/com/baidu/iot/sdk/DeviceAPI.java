package com.baidu.iot.sdk;

import com.baidu.iot.sdk.model.ControlResult;
import com.baidu.iot.sdk.model.DeviceInfo;
import com.baidu.iot.sdk.model.DeviceOnlineStatus;
import com.baidu.iot.sdk.model.DeviceResource;
import com.baidu.iot.sdk.model.PageInfo;
import com.baidu.iot.sdk.model.PropertyData;
import com.baidu.iot.sdk.model.PropertyType;
import com.baidu.iot.sdk.net.RequestMethod;

import java.util.List;

/**
 * 设备接口.
 *
 */
public interface DeviceAPI {
    /**
     * 获取设备信息.
     *
     * @param deviceIdKey     deviceId
     * @param requestListener requestListener
     */
    void getDeviceInfo(String deviceIdKey, IoTRequestListener<DeviceInfo> requestListener);

    /**
     * 获取没绑定过的设备信息.
     *
     * @param deviceUuid 设备id
     * @param token      设备绑定token
     * @param requestListener requestListener
     */
    void getUnbindDeviceInfo(String deviceUuid, String token, IoTRequestListener<DeviceInfo> requestListener);

    /**
     * 设备绑定.
     *
     * @param deviceUuid      设备id
     * @param deviceToken     设备绑定token
     * @param requestListener 结果回调
     */
    void bindDevice(String deviceUuid, String deviceToken, IoTRequestListener<Boolean> requestListener);

    /**
     * 设备绑定.
     * @param deviceUuid      设备id
     * @param deviceToken     设备绑定token
     * @param clientId        登录用的client id，为空时用manifest的APP_KEY
     * @param clientSecret    登录用的client secret，为空时用manifest的SECRET_KEY
     * @param requestListener 结果回调
     */
    void bindNewDevice(String deviceUuid,String deviceToken, String clientId,String clientSecret, IoTRequestListener<Boolean> requestListener);


    /**
     * 设置设备别名.
     *
     * @param deviceIdKey     deviceIdKey
     * @param deviceName      别名
     * @param requestListener requestListener
     */
    void setDeviceName(String deviceIdKey, String deviceName,
                       IoTRequestListener<DeviceInfo> requestListener);



    /**
     * 设备解绑.
     *
     * @param deviceId        设备id
     * @param requestListener 解绑结果回调
     */
    void unBindDevice(String deviceId, IoTRequestListener<Boolean> requestListener);

    /**
     * 设备列表.
     *
     * @param requestListener requestListener
     * @param pageInfo        pageInfo
     */
    void getUserAllDevices(IoTRequestListener<List<DeviceInfo>> requestListener, PageInfo pageInfo);

    /**
     * 获取设备资源.
     *
     * @param deviceIdKey     deviceId
     * @param requestListener requestListener
     */
    void getDeviceResource(String deviceIdKey, IoTRequestListener<DeviceResource> requestListener);

    /**
     * 设备控制.
     *
     * @param deviceIdKey     deviceId
     * @param resource        物模型 可以从getDeviceResource接口获取
     * @param methodType      请求方法
     * @param params          控制参数
     * @param requestListener requestListener
     */
    void controlDevice(String deviceIdKey, DeviceResource.Resource resource, RequestMethod methodType,
                       Object params, IoTRequestListener<ControlResult> requestListener);

    /**
     * 获取属性历史轨迹.
     *
     * @param deviceIdKey     deviceIdKey
     * @param property        属性值
     * @param start           起始时间
     * @param end             截止时间
     * @param requestListener requestListener
     * @param pageInfo        pageInfo
     */
    void getDeviceHistory(String deviceIdKey, String property, String start, String end, IoTRequestListener<List<PropertyData>> requestListener,
                          PageInfo pageInfo);

    /**
     * 获取属性历史轨迹.
     *
     * @param deviceIdKey     deviceIdKey
     * @param property        属性值
     * @param start           起始时间
     * @param end             截止时间
     * @param requestListener requestListener
     * @param pageInfo        pageInfo
     */
    void getDeviceHistory(String deviceIdKey, PropertyType property, String start, String end, IoTRequestListener<List<PropertyData>> requestListener,
                          PageInfo pageInfo);

    /**
     * 获取设备属性最新的值.
     *
     * @param deviceIdKey     deviceIdKey
     * @param property        请求属性值
     * @param requestListener requestListener
     */
    void getDevicePropertyData(String deviceIdKey, String property, IoTRequestListener<PropertyData> requestListener);

    /**
     * 查询多个设备的在线状态.
     *
     * @param deviceIds       deviceIds
     * @param requestListener requestListener
     */
    void getDevicesOnlineStatus(String[] deviceIds, IoTRequestListener<List<DeviceOnlineStatus>> requestListener);



    /**
     * 播放音频.
     *
     * @param deviceIdKey     deviceId
     * @param audioUrl        audioUrl
     * @param requestListener requestListener
     */
    void play(String deviceIdKey, String audioUrl, IoTRequestListener<ControlResult> requestListener);



    /**
     * 获取音频播放信息.
     *
     * @param deviceIdKey deviceIdKey
     * @return 播放信息
     */
    Object getPlayInfo(String deviceIdKey);
}
