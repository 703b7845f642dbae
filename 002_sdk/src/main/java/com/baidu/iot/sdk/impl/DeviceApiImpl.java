/*
 * Sends device-management calls to the SDK backend as JSON HTTP requests: lookup, binding,
 * renaming, unbinding, control commands, property and history queries, and online status. Each
 * method builds a URL from AppConfig.getBaseUrl() and passes it through
 * RandomUtils.buildCommonUrl. It attaches a JSON body for writes and queues an HttpJsonRequest on
 * the shared RequestQueue, so results arrive later on the listener. bindNewDevice differs: it
 * launches an OAuth activity and queues its request only when a broadcast comes back. getPlayInfo
 * also differs: it blocks its caller, chaining a property query with music and then audio lookups
 * to resolve what is playing.
 */
package com.baidu.iot.sdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.iot.sdk.AudioAPI;
import com.baidu.iot.sdk.AudioRequestListener;
import com.baidu.iot.sdk.DeviceAPI;
import com.baidu.iot.sdk.HttpStatus;
import com.baidu.iot.sdk.IoTException;
import com.baidu.iot.sdk.IoTRequestListener;
import com.baidu.iot.sdk.IoTSDKManager;
import com.baidu.iot.sdk.MusicAPI;
import com.baidu.iot.sdk.MusicRequestListener;
import com.baidu.iot.sdk.util.RandomUtils;
import com.baidu.iot.sdk.iam.SdkOauthActivity;
import com.baidu.iot.sdk.model.AudioPageInfo;
import com.baidu.iot.sdk.model.AudioTrack;
import com.baidu.iot.sdk.model.ControlResult;
import com.baidu.iot.sdk.model.DeviceInfo;
import com.baidu.iot.sdk.model.DeviceOnlineStatus;
import com.baidu.iot.sdk.model.DeviceResource;
import com.baidu.iot.sdk.model.MusicPageInfo;
import com.baidu.iot.sdk.model.MusicSong;
import com.baidu.iot.sdk.model.PageInfo;
import com.baidu.iot.sdk.model.PropertyData;
import com.baidu.iot.sdk.model.PropertyType;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.net.RequestQueue;
import com.baidu.iot.sdk.net.http.HttpJsonRequest;
import com.baidu.iot.sdk.net.http.HttpRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApiImpl implements DeviceAPI {

    /**
     * Shared by every request and also used to start the OAuth activity and to register and
     * unregister the bind broadcast receiver.
     */
    private Context context;

    public DeviceApiImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    // 获取设备信息
    public void getDeviceInfo(String deviceUuid, IoTRequestListener<DeviceInfo> listener) {
        String url = AppConfig.getBaseUrl() + "/device/info/by_uuid?deviceUuid=" + deviceUuid;
        // Every method here calls buildCommonUrl last, after its own parameters and any paging, so
        // it always receives the complete URL.
        url = RandomUtils.buildCommonUrl(context, url);
        HttpRequest request = new HttpJsonRequest<DeviceInfo>(url, RequestMethod.GET, listener, DeviceInfo.class);
        RequestQueue.getInstance().addRequest(request);
    }

    // 获取未绑定设备信息
    public void getUnbindDeviceInfo(String deviceUuid, String token, IoTRequestListener<DeviceInfo> listener) {
        // Unlike getDeviceInfo, this lookup also sends the device token, as the lookup for a
        // device the user has not bound yet.
        String url = AppConfig.getBaseUrl() + "/device/info/by_token?deviceUuid=" + deviceUuid + "&token=" + token;
        url = RandomUtils.buildCommonUrl(context, url);
        HttpRequest request = new HttpJsonRequest<DeviceInfo>(url, RequestMethod.GET, listener, DeviceInfo.class);
        RequestQueue.getInstance().addRequest(request);
    }

    // 绑定设备
    public void bindDevice(final String deviceUuid, final String deviceToken, IoTRequestListener<Boolean> listener) {

        String url = AppConfig.getBaseUrl() + "/device/bind/dcs3";
        url = RandomUtils.buildCommonUrl(context, url);
        final HttpRequest request = new HttpJsonRequest<Boolean>(url, RequestMethod.POST, listener, Boolean.class);

        // The user's refresh token from IoTSDKManager goes into the body next to the device's own
        // uuid and token.
        String refreshToken = IoTSDKManager.getInstance().getAccessToken().getRefreshToken();
        JSONObject object = new JSONObject();
        // JSONObject.put with literal non-null keys and string values does not throw, so this
        // catch is not reached in practice.
        try {
            object.put("deviceUuid", deviceUuid);
            object.put("token", deviceToken);
            object.put("refreshToken", refreshToken);
        } catch (JSONException e) {

        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        request.setPostBody(object.toString().getBytes());
        RequestQueue.getInstance().addRequest(request);
    }

    // (新设备)绑定设备
    public void bindNewDevice(final String deviceUuid, final String deviceToken,
            final String clientid, final String clientSecret,
            IoTRequestListener<Boolean> listener) {

        String url = AppConfig.getBaseUrl() + "/device/oauth/bind";
        url = RandomUtils.buildCommonUrl(context, url);
        // The request is built now but queued only from the receiver below, after the broadcast
        // arrives.
        final HttpRequest request = new HttpJsonRequest<Boolean>(url, RequestMethod.POST, listener, Boolean.class);

        Intent i = new Intent(context, SdkOauthActivity.class);
        i.putExtra("client_id", clientid);
        i.putExtra("client_secret", clientSecret);
        // NEW_TASK is required because the stored context is the application context, not an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.dueros.light.bind_new_device");
        // The tokens are read inside onReceive, so the body carries whatever IoTSDKManager holds
        // when the broadcast fires, not at call time.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String accessToken = IoTSDKManager.getInstance().getAccessToken().getAccessToken();
                String refreshToken = IoTSDKManager.getInstance().getAccessToken().getRefreshToken();

                JSONObject object = new JSONObject();
                try {
                    object.put("deviceUuid", deviceUuid);
                    object.put("token", deviceToken);
                    object.put("accessToken", accessToken);
                    object.put("refreshToken", refreshToken);
                } catch (JSONException e) {

                }
                request.setPostBody(object.toString().getBytes());
                RequestQueue.getInstance().addRequest(request);

                // Unregistering after the first broadcast makes the receiver one-shot, and it must
                // use the same application context the receiver was registered with.
                DeviceApiImpl.this.context.unregisterReceiver(this);
            }
        }, intentFilter);

    }

    // 修改设备名
    public void setDeviceName(final String deviceUuid, final String name, IoTRequestListener<DeviceInfo> listener) {

        String url = AppConfig.getBaseUrl() + "/device/name/update";
        url = RandomUtils.buildCommonUrl(context, url);
        // A PUT whose JSON body carries the uuid and the new name; the reply is parsed as the
        // updated DeviceInfo.
        final HttpRequest request = new HttpJsonRequest<DeviceInfo>(url, RequestMethod.PUT, listener, DeviceInfo.class);

        JSONObject object = new JSONObject();
        try {
            object.put("deviceUuid", deviceUuid);
            object.put("name", name);
        } catch (JSONException e) {

        }
        request.setPostBody(object.toString().getBytes());
        RequestQueue.getInstance().addRequest(request);
    }

    // 解绑设备
    public void unBindDevice(final String deviceUuid, IoTRequestListener<Boolean> listener) {

        String url = AppConfig.getBaseUrl() + "/device/unbind";
        url = RandomUtils.buildCommonUrl(context, url);
        // Unbinding sends only the uuid in a POST body, and the reply is parsed as a Boolean.
        final HttpRequest request = new HttpJsonRequest<Boolean>(url, RequestMethod.POST, listener, Boolean.class);

        JSONObject object = new JSONObject();
        try {
            object.put("deviceUuid", deviceUuid);
        } catch (JSONException e) {

        }
        request.setPostBody(object.toString().getBytes());
        RequestQueue.getInstance().addRequest(request);
    }

    // 获取用户已绑定的设备信息
    // Get, url参数
    public void getUserAllDevices(IoTRequestListener<List<DeviceInfo>> listener, PageInfo page) {
        String url = AppConfig.getBaseUrl() + "/device/bind/list";
        // Paging goes in before buildCommonUrl; a limit above 100 makes appendPaging throw
        // IllegalArgumentException before anything is queued.
        url = appendPaging(url, page);
        url = RandomUtils.buildCommonUrl(context, url);
        Type type = new TypeToken<List<DeviceInfo>>() {
        }.getType();
        HttpRequest request = new HttpJsonRequest<List<DeviceInfo>>(url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }


    // 拉取设备资源列表
    public void getDeviceResource(String deviceUuid, IoTRequestListener<DeviceResource> listener) {
        String url = AppConfig.getBaseUrl() + "/device/resource?deviceUuid=" + deviceUuid;
        url = RandomUtils.buildCommonUrl(context, url);
        // Its Resource entries are the type controlDevice takes as its resource argument.
        HttpRequest request = new HttpJsonRequest<DeviceResource>(url, RequestMethod.GET, listener, DeviceResource.class);
        RequestQueue.getInstance().addRequest(request);
    }

    // 发送设备控制指令
    @Override
    public void controlDevice(final String deviceUuid, DeviceResource.Resource resource, final RequestMethod method, Object content, IoTRequestListener<ControlResult> listener) {
        String url = AppConfig.getBaseUrl() + "/device/control/send";
        url = RandomUtils.buildCommonUrl(context, url);
        // The request object is created before the resource check, and on failure it is simply
        // dropped unqueued.
        final HttpRequest request = new HttpJsonRequest<ControlResult>(url, RequestMethod.POST, listener, ControlResult.class);

        IoTException error = null;
        // A null resource is reported through onError on the caller's thread and nothing is sent;
        // with a null listener the failure is silent.
        if (resource == null) {
            error = new IoTException("resource is null");
        }
        if (error != null) {
            if (listener != null) {
                listener.onError(error);
            }
            return;
        }
        final JSONObject object = new JSONObject();
        try {
            object.put("deviceUuid", deviceUuid);
            // The method argument travels in the body as its enum name, while the HTTP call itself
            // is always POST: PUT becomes "method":"PUT".
            object.put("method", method.name());
            object.put("content", content);
            object.put("name", resource.getName());
        } catch (JSONException e) {

        }
        request.setPostBody(object.toString().getBytes());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getDeviceHistory(String deviceUuid, String propertyKey, String startTime, String endTime,
                                 IoTRequestListener<List<PropertyData>> listener, PageInfo info) {
        // Start and end times are appended as given strings, so they must already be in the
        // backend's format; paging then joins with '&' because '?' is present.
        String url = AppConfig.getBaseUrl() + "/device/query/data/history?" +
                "deviceUuid=" + deviceUuid +
                "&propertyKey=" + propertyKey +
                "&startTime=" + startTime + "&endTime=" + endTime;
        url = appendPaging(url, info);
        url = RandomUtils.buildCommonUrl(context, url);
        Type type = new TypeToken<List<PropertyData>>() {
        }.getType();
        HttpRequest request = new HttpJsonRequest<List<PropertyData>>(url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getDeviceHistory(String deviceUuid, PropertyType propertyType, String startTime, String endTime,
                                 IoTRequestListener<List<PropertyData>> listener, PageInfo info) {
        // Same query as the overload above, but selecting data by the enum's name instead of a
        // property key.
        String url = AppConfig.getBaseUrl() + "/device/query/data/history?" +
                "deviceUuid=" + deviceUuid +
                "&propertyType=" + propertyType.name() +
                "&startTime=" + startTime + "&endTime=" + endTime;
        url = appendPaging(url, info);
        url = RandomUtils.buildCommonUrl(context, url);
        Type type = new TypeToken<List<PropertyData>>() {
        }.getType();
        HttpRequest request = new HttpJsonRequest<List<PropertyData>>(url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getDevicePropertyData(String deviceUuid, String propertyKey, IoTRequestListener<PropertyData> listener) {
        String url = AppConfig.getBaseUrl() + "/device/query/data/realtime?" +
                "deviceUuid=" + deviceUuid +
                "&propertyKey=" + propertyKey;
        url = RandomUtils.buildCommonUrl(context, url);
        // For a plain class this TypeToken yields the same Type as PropertyData.class.
        Type type = new TypeToken<PropertyData>() {
        }.getType();
        HttpRequest request = new HttpJsonRequest<PropertyData>(url, RequestMethod.GET, listener, type);
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void getDevicesOnlineStatus(String[] deviceUuids, IoTRequestListener<List<DeviceOnlineStatus>> listener) {
        String url = AppConfig.getBaseUrl() + "/device/query/data/connect";
        url = RandomUtils.buildCommonUrl(context, url);
        Type type = new TypeToken<List<DeviceOnlineStatus>>() {
        }.getType();
        // The uuid list travels in the POST body, for example {"deviceUuids":["a","b"]}.
        HttpRequest request = new HttpJsonRequest<List<DeviceOnlineStatus>>(url, RequestMethod.POST, listener, type);
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // An empty array sends an empty list, while a null array throws NullPointerException
            // here before anything is queued.
            for (String uuid : deviceUuids) {
                array.put(uuid);
            }
            object.put("deviceUuids", array);
        } catch (JSONException e) {

        }
        request.setPostBody(object.toString().getBytes());
        RequestQueue.getInstance().addRequest(request);
    }

    @Override
    public void play(String deviceUuid, String url, IoTRequestListener<ControlResult> listener) {
        // Reuses the control endpoint with the fixed resource name play.
        String urlStr = AppConfig.getBaseUrl() + "/device/control/send";
        urlStr = RandomUtils.buildCommonUrl(context, urlStr);
        HttpRequest request = new HttpJsonRequest<ControlResult>(urlStr, RequestMethod.POST, listener, ControlResult.class);
        JSONObject object = new JSONObject();
        try {
            object.put("url", url);
        } catch (JSONException e) {
        }
        JSONObject body = new JSONObject();
        try {
            body.put("deviceUuid", deviceUuid);
            body.put("method", RequestMethod.PUT);
            // The url object is added as a string, so content holds the JSON text {"url":...}
            // rather than a nested object.
            body.put("content", object.toString());
            body.put("name", "play");
        } catch (JSONException e) {
        }

        request.setPostBody(body.toString().getBytes());
        RequestQueue.getInstance().addRequest(request);
    }


    @Override
    public Object getPlayInfo(String deviceUuid) {

        // A latch of 1, counted down in every listener outcome, turns the async property query
        // into a blocking call, so the caller must be on a thread that may block.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the value back, since captured
        // locals must be effectively final.
        final String[] playStatus = new String[1];

        getDevicePropertyData(deviceUuid, "play_status", new IoTRequestListener<PropertyData>() {
            @Override
            public void onSuccess(HttpStatus httpStatus, PropertyData propertyData, PageInfo pageInfo) {
                if (propertyData != null) {
                    playStatus[0] = propertyData.getValue();
                }
                latch.countDown();
            }

            @Override
            public void onFailed(HttpStatus httpStatus) {
                latch.countDown();
            }

            @Override
            public void onError(IoTException e) {
                latch.countDown();
            }
        });

        try {
            // await has no timeout, so this returns only after one of the three callbacks fires or
            // the thread is interrupted.
            latch.await();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            // Restores the interrupt flag so callers can still see it, then gives up with null.
            Thread.currentThread().interrupt();
            return null;
        }
        if (playStatus[0] == null) {
            return null;
        }
        JSONObject data = null;
        try {
            data = new JSONObject(playStatus[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null) {
            return null;
        }
        // The expected shape, as read here, is
        // {"status":"play_start","payload":{"data":{"token":...}}}; unparsable text, another
        // status or a missing payload all yield null.
        String status = data.optString("status");
        if (!"play_start".equals(status)) {
            return null;
        }

        JSONObject payload = data.optJSONObject("payload");
        if (payload == null) {
            return null;
        }

        JSONObject playData = payload.optJSONObject("data");
        // optString returns an empty string, not null, when data lacks a token, so only a missing
        // data object stops here; an empty token still goes on to the lookups.
        String token = playData == null ? null : playData.optString("token");

        if (token == null) {
            return null;
        }

        // The token is first tried as a music song id, with the same latch pattern as above.
        MusicAPI musicAPI = new MusicApiImpl(context);

        final CountDownLatch musicLatch = new CountDownLatch(1);
        final MusicSong[] songs = new MusicSong[1];

        musicAPI.getSongDetail(token, new MusicRequestListener<MusicSong>() {
            @Override
            public void onSuccess(HttpStatus httpStatus, MusicSong musicSong, MusicPageInfo pageInfo) {
                songs[0] = musicSong;
                musicLatch.countDown();
            }

            @Override
            public void onFailed(HttpStatus httpStatus) {
                musicLatch.countDown();
            }

            @Override
            public void onError(IoTException e) {
                musicLatch.countDown();
            }
        });

        try {
            musicLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;
        }

        // A song counts only if its id equals the token; on mismatch or failure the token is tried
        // as an audio track next.
        if (songs[0] != null && token.equals(songs[0].id)) {
            return songs[0];
        }

        final CountDownLatch audioLatch = new CountDownLatch(1);
        final AudioTrack[] tracks = new AudioTrack[1];

        // A fresh AudioApiImpl over the same application context serves the track lookup.
        AudioAPI audioAPI = new AudioApiImpl(context);
        audioAPI.getTrackDetail(token, new AudioRequestListener<AudioTrack>() {
            @Override
            public void onSuccess(HttpStatus httpStatus, AudioTrack audioTrack, AudioPageInfo pageInfo) {
                tracks[0] = audioTrack;
                audioLatch.countDown();
            }

            @Override
            public void onFailed(HttpStatus httpStatus) {
                audioLatch.countDown();
            }

            @Override
            public void onError(IoTException e) {
                audioLatch.countDown();
            }
        });

        try {
            audioLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;
        }
        if (tracks[0] != null && token.equals(tracks[0].id)) {
            return tracks[0];
        }

        // Neither catalogue matched the token, so nothing is reported.
        return null;
    }

    /**
     * 设置分页参数
     */
    private String appendPaging(String url, PageInfo info) {
        if (info != null) {
            // The cap applies only to limit: limit 150 throws before any URL is returned, while
            // start is never checked.
            if (info.limit > 100) {
                throw new IllegalArgumentException("Page limit must <= 100");
            }
            if (url.indexOf("?") == -1) {
                url += "?";
            } else {
                url += "&";
            }
            // Start 0 and limit 20 append start=0&limit=20, after the '?' or '&' chosen above.
            url += "start=" + info.start + "&limit=" + info.limit;
        }
        return url;
    }

}
