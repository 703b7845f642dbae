/*
 * Runs one session as a host app would and prints what it sees: the logged-in user, the device
 * list before and after binding speaker-003, a control sent to that device, the audio categories
 * and a music query by singer. Each step waits through Result.await, so any call that does not
 * succeed stops the run with an AssertionError. Later steps rest on earlier ones: the bind needs
 * the login, and the control uses the resource list fetched for the bound device.
 */
package com.baidu.iot.sdk.example;

import android.app.Application;

import com.baidu.iot.sdk.AudioAPI;
import com.baidu.iot.sdk.DeviceAPI;
import com.baidu.iot.sdk.IoTSDKManager;
import com.baidu.iot.sdk.Sdk;
import com.baidu.iot.sdk.Sdk.Result;
import com.baidu.iot.sdk.model.AudioCategory;
import com.baidu.iot.sdk.model.ControlResult;
import com.baidu.iot.sdk.model.DeviceInfo;
import com.baidu.iot.sdk.model.DeviceResource;
import com.baidu.iot.sdk.model.MusicPageInfo;
import com.baidu.iot.sdk.model.MusicQueryEnum;
import com.baidu.iot.sdk.model.MusicSong;
import com.baidu.iot.sdk.model.PageInfo;
import com.baidu.iot.sdk.model.UserInfo;
import com.baidu.iot.sdk.net.RequestMethod;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the app that hosts the SDK, with Robolectric as the Android host and the stand-in servers
 * of stubs/ behind the SDK's URLs. Not part of the test run: the README starts it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Application app = Sdk.init();
        IoTSDKManager sdk = IoTSDKManager.getInstance();
        Sdk.login(app);

        Result<UserInfo> user = new Result<>();
        sdk.requestUserInfo(app, user);
        // user.data is safe to read here because await has already waited for the callback.
        System.out.println("logged in: " + user.await().getUname() + " (uid " + user.data.getUid() + ")");

        DeviceAPI devices = sdk.createDeviceAPI();
        printDevices(devices, "devices before the bind");
        Result<Boolean> bound = new Result<>();
        devices.bindDevice("speaker-003", "bt-speaker-003", bound);
        System.out.println("bind speaker-003: " + bound.await());
        printDevices(devices, "devices after the bind");

        Result<DeviceResource> resources = new Result<>();
        devices.getDeviceResource("speaker-003", resources);
        // Takes whichever resource the device lists first and sends it 30 with PUT; the name
        // volume does not select it.
        DeviceResource.Resource volume = resources.await().getResources().get(0);
        Result<ControlResult> control = new Result<>();
        devices.controlDevice("speaker-003", volume, RequestMethod.PUT, 30, control);
        System.out.println("control " + control.await().name + "=" + control.data.content
                + ": code " + control.data.code);

        AudioAPI audio = sdk.createAudioAPI();
        Result<List<AudioCategory>> categories = new Result<>();
        audio.getCategoryList(categories);
        for (AudioCategory category : categories.await()) {
            System.out.println("audio category " + category.id + ": " + category.category);
        }

        // Music pages count from 1, so this asks for the first ten songs.
        MusicPageInfo page = new MusicPageInfo();
        page.page = 1;
        page.page_size = 10;
        Result<List<MusicSong>> songs = new Result<>();
        sdk.createMusicAPI().querySongSheet("Lin Yu", MusicQueryEnum.SINGER, songs, page);
        for (MusicSong song : songs.await()) {
            System.out.println("song by Lin Yu: " + song.name + " (" + song.id + ")");
        }
    }

    private static void printDevices(DeviceAPI devices, String title) {
        PageInfo page = new PageInfo();
        // Asks for up to 20 devices; the printed total comes from the page info the callback
        // returned, not from the length of the list.
        page.limit = 20;
        Result<List<DeviceInfo>> list = new Result<>();
        devices.getUserAllDevices(list, page);
        List<DeviceInfo> found = list.await();
        // list.page holds the PageInfo passed to onSuccess; the cast fails if the callback
        // returned another page type.
        System.out.println(title + " (" + ((PageInfo) list.page).total + "):");
        for (DeviceInfo device : found) {
            System.out.println("  " + device.getDeviceUuid() + " \"" + device.getName() + "\" "
                    + device.getOnlineStatus());
        }
    }
}
