/*
 * Sends the device OTA calls to the SDK's server: checking for a new version, fetching package
 * details, starting an update task and polling its status. Each method joins AppConfig's base URL
 * with a fixed path, passes it through RandomUtils.buildCommonUrl to add app and device
 * parameters, and queues an HttpJsonRequest that decodes the reply into the given class for the
 * listener. Only createOtaTask posts a body; the others are GETs that carry their id in the query.
 */
package com.baidu.iot.sdk.impl;

import android.content.Context;

import com.baidu.iot.sdk.IoTRequestListener;
import com.baidu.iot.sdk.UpdateAPI;
import com.baidu.iot.sdk.model.DeviceOtaInfo;
import com.baidu.iot.sdk.model.OtaPackageInfo;
import com.baidu.iot.sdk.model.OtaTaskInfo;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.net.RequestQueue;
import com.baidu.iot.sdk.net.http.HttpJsonRequest;
import com.baidu.iot.sdk.net.http.HttpRequest;
import com.baidu.iot.sdk.util.RandomUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApiImpl implements UpdateAPI {
    private Context appContext;

    public UpdateApiImpl(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void checkOta(String deviceUuid,IoTRequestListener<DeviceOtaInfo> viewListener) {

        String url = AppConfig.getBaseUrl() + "/device/ota/new_version?deviceUuid=" + deviceUuid;

        // The URL already holds "?deviceUuid=", so the common parameters are joined with "&".
        url = RandomUtils.buildCommonUrl(appContext,url);

        HttpJsonRequest<DeviceOtaInfo> request = new HttpJsonRequest<DeviceOtaInfo>(
                url, RequestMethod.GET, viewListener, DeviceOtaInfo.class);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getOtaPackageInfo(String packageId, IoTRequestListener<OtaPackageInfo> viewListener) {

        String url = AppConfig.getBaseUrl() + "/device/ota/version/info?packageId=" + packageId;

        url = RandomUtils.buildCommonUrl(appContext,url);

        HttpJsonRequest<OtaPackageInfo> request = new HttpJsonRequest<OtaPackageInfo>(
                url, RequestMethod.GET, viewListener, OtaPackageInfo.class);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void createOtaTask(DeviceOtaInfo taskInfo, IoTRequestListener<Boolean> viewListener) {

        String url = AppConfig.getBaseUrl() + "/device/ota/update";

        // This path has no query yet, so buildCommonUrl opens one with "?".
        url = RandomUtils.buildCommonUrl(appContext,url);

        HttpRequest<Boolean> request = new HttpJsonRequest<Boolean>(
                url, RequestMethod.POST, viewListener, Boolean.class);

        // The body is a JSON object with four keys from taskInfo; org.json leaves out a key whose
        // value is null, and a failed put keeps the keys added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceUuid", taskInfo.deviceUuid);
            jsonObject.put("osVersionId", taskInfo.osVersionId);
            jsonObject.put("packageId", taskInfo.packageId);
            jsonObject.put("strategyId", taskInfo.strategyId);
        } catch (JSONException e) {
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        request.setPostBody(jsonObject.toString().getBytes());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getOtaTaskStatus(String deviceUuid, IoTRequestListener<OtaTaskInfo> viewListener) {

        String url = AppConfig.getBaseUrl() + "/device/ota/update/status?deviceUuid=" + deviceUuid;

        url = RandomUtils.buildCommonUrl(appContext,url);

        HttpJsonRequest<OtaTaskInfo> request = new HttpJsonRequest<OtaTaskInfo>(
                url, RequestMethod.GET, viewListener, OtaTaskInfo.class);
        RequestQueue.getInstance().addRequest(request);
    }
}
