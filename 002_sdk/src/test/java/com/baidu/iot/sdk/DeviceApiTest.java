/*
 * Runs the device and OTA APIs after a login under Robolectric: lookups, paged listing, binding,
 * resources and control, property history, play info and an update task. Most calls report through
 * a Result: await waits and returns the data, while end waits and returns the Result itself, so
 * error, clientId and other reply fields can be read even when the call failed. Tests that bind a
 * device unbind it again before ending.
 */
package com.baidu.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.iot.sdk.Sdk.Result;
import com.baidu.iot.sdk.iam.IAMWebView;
import com.baidu.iot.sdk.iam.SdkOauthActivity;
import com.baidu.iot.sdk.model.AudioTrack;
import com.baidu.iot.sdk.model.ControlResult;
import com.baidu.iot.sdk.model.DeviceInfo;
import com.baidu.iot.sdk.model.DeviceOnlineStatus;
import com.baidu.iot.sdk.model.DeviceOtaInfo;
import com.baidu.iot.sdk.model.DeviceResource;
import com.baidu.iot.sdk.model.MusicSong;
import com.baidu.iot.sdk.model.OtaPackageInfo;
import com.baidu.iot.sdk.model.OtaTaskInfo;
import com.baidu.iot.sdk.model.PageInfo;
import com.baidu.iot.sdk.model.PropertyData;
import com.baidu.iot.sdk.model.PropertyType;
import com.baidu.iot.sdk.model.ResourceMethod;
import com.baidu.iot.sdk.net.RequestMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {

    private Application app;
    private DeviceAPI devices;

    /**
     * Unlike the content tests, setUp logs in with the application that init returned before
     * creating the device API.
     */
    @Before
    public void setUp() throws Exception {
        app = Sdk.init();
        Sdk.login(app);
        devices = IoTSDKManager.getInstance().createDeviceAPI();
    }

    @Test
    public void devicesAreLookedUpListedAndPaged() {
        Result<DeviceInfo> info = new Result<>();
        devices.getDeviceInfo("speaker-001", info);
        assertEquals("Living room speaker", info.await().getName());

        Result<DeviceInfo> unbound = new Result<>();
        // The unbound lookup takes a second id beside the device id and reports the device as
        // UNACTIVATED.
        devices.getUnbindDeviceInfo("speaker-003", "bt-speaker-003", unbound);
        assertEquals(DeviceInfo.DeviceStatus.UNACTIVATED, unbound.await().getStatus());

        // start 1 and limit 2 bring back two devices, while total counts all of the user's
        // devices, at least three.
        PageInfo page = new PageInfo();
        page.start = 1;
        page.limit = 2;
        Result<List<DeviceInfo>> list = new Result<>();
        devices.getUserAllDevices(list, page);
        assertEquals(2, list.await().size());
        assertTrue(((PageInfo) list.page).total >= 3);

        // An over-large limit throws from the call itself instead of reaching the Result, so 100
        // is the highest limit accepted.
        page.limit = 101;
        try {
            devices.getUserAllDevices(new Result<>(), page);
            fail("limit over 100 accepted");
        } catch (IllegalArgumentException expected) {
            // refused before sending
        }

        Result<List<DeviceOnlineStatus>> online = new Result<>();
        // Statuses come back per id; the second one read here is the lamp's.
        devices.getDevicesOnlineStatus(new String[] {"speaker-001", "lamp-001"}, online);
        assertEquals("OFFLINE", online.await().get(1).getStatus());
    }

    @Test
    public void bindRenameAndUnbind() {
        Result<Boolean> bound = new Result<>();
        // Binding, renaming and unbinding the same device leaves speaker-003 unbound again, as the
        // lookup test expects.
        devices.bindDevice("speaker-003", "bt-speaker-003", bound);
        assertTrue(bound.await());

        Result<DeviceInfo> renamed = new Result<>();
        devices.setDeviceName("speaker-003", "Bedroom speaker", renamed);
        assertEquals("Bedroom speaker", renamed.await().getName());

        Result<Boolean> unbound = new Result<>();
        devices.unBindDevice("speaker-003", unbound);
        assertTrue(unbound.await());
    }

    @Test
    public void bindNewDeviceBindsOnceItsMakerHasAuthorized() throws Exception {
        // Binding lamp-002 fails at first; end returns the failed Result, whose clientId and
        // clientSecret belong to the device's maker and feed the next call.
        Result<Boolean> refused = new Result<>();
        devices.bindDevice("lamp-002", "bt-lamp-002", refused);
        assertEquals("lamp-maker-key", refused.end().clientId);

        Result<Boolean> bound = new Result<>();
        // bindNewDevice starts the SDK's OAuth activity with the maker's client id as an extra;
        // the test drives the login page through Sdk's helpers before awaiting bound.
        devices.bindNewDevice("lamp-002", "bt-lamp-002", refused.clientId, refused.clientSecret, bound);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SdkOauthActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("lamp-maker-key", started.getStringExtra("client_id"));

        IAMWebView webView = Sdk.webView(Sdk.openLogin(started));
        assertTrue(Sdk.follow(webView, Sdk.browse(webView)));
        assertTrue(bound.await());
        Result<Boolean> unbound = new Result<>();
        devices.unBindDevice("lamp-002", unbound);
        unbound.await();
    }

    @Test
    public void resourcesAreReadAndControlled() {
        Result<DeviceResource> resources = new Result<>();
        devices.getDeviceResource("speaker-001", resources);
        DeviceResource.Resource volume = resources.await().getResources().get(0);
        assertEquals(Arrays.asList(ResourceMethod.GET, ResourceMethod.PUT), volume.getMethod());

        Result<ControlResult> control = new Result<>();
        // A PUT of 55 is echoed in the control result, and reading the volume property afterwards
        // gives 55, so the control changed the stored value.
        devices.controlDevice("speaker-001", volume, RequestMethod.PUT, 55, control);
        assertEquals("55", control.await().content);

        Result<PropertyData> value = new Result<>();
        devices.getDevicePropertyData("speaker-001", "volume", value);
        assertEquals("55", value.await().getValue());

        Result<ControlResult> none = new Result<>();
        // A null resource is reported through the Result's error, not thrown like the bad limit
        // above.
        devices.controlDevice("speaker-001", null, RequestMethod.PUT, 10, none);
        assertTrue(none.error != null);
    }

    @Test
    public void historyIsFilteredByKeyOrTypeAndTimeAndPaged() {
        // With limit 1 only one battery value comes back, while total 2 counts all matching
        // records in the time range.
        PageInfo page = new PageInfo();
        page.limit = 1;
        Result<List<PropertyData>> byKey = new Result<>();
        devices.getDeviceHistory("speaker-001", "battery", "1790000000000", "1790003600000", byKey, page);
        assertEquals(1, byKey.await().size());
        assertEquals("90", byKey.data.get(0).getValue());
        assertEquals(2, ((PageInfo) byKey.page).total);

        page.limit = 10;
        Result<List<PropertyData>> reports = new Result<>();
        // Filtering by type instead of key, over a range wide enough for every record, returns all
        // three reports in the order checked below.
        devices.getDeviceHistory("speaker-001", PropertyType.REPORT, "0", "9999999999999", reports, page);
        List<String> values = new ArrayList<>();
        for (PropertyData data : reports.await()) {
            values.add(data.getValue());
        }
        assertEquals(Arrays.asList("90", "80", "70"), values);
    }

    @Test
    public void playInfoNamesTheSongOrTrackLastPlayed() throws Exception {
        // Play info maps the URL last played back to a music song or an audio track, and to null
        // when it matches neither.
        play("http://s.xiaodu.baidu.com/music/s3.mp3");
        MusicSong song = (MusicSong) playInfo();
        assertEquals("s3", song.id);

        play("http://xiaodu.baidu.com/audio/1021_128.mp3");
        AudioTrack track = (AudioTrack) playInfo();
        assertEquals("1021", track.id);

        play("http://elsewhere.example/unknown.mp3");
        assertNull(playInfo());
    }

    private void play(String url) {
        Result<ControlResult> played = new Result<>();
        devices.play("speaker-002", url, played);
        assertEquals("play", played.await().name);
    }

    /**
     * getPlayInfo returns its answer directly rather than through a Result, so it runs on a
     * separate thread while the test thread waits in Sdk.idleUntil; the atomics carry the answer
     * and the done flag between the threads.
     */
    private Object playInfo() {
        AtomicReference<Object> info = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            info.set(devices.getPlayInfo("speaker-002"));
            done.set(true);
        }).start();
        Sdk.idleUntil(done::get);
        return info.get();
    }

    @Test
    public void otaFindsThePackageAndRunsATask() {
        UpdateAPI update = IoTSDKManager.getInstance().createUpdateAPI();
        Result<DeviceOtaInfo> check = new Result<>();
        update.checkOta("speaker-001", check);
        DeviceOtaInfo ota = check.await();
        assertEquals("1.2.0", ota.newOsVersion);

        Result<OtaPackageInfo> info = new Result<>();
        update.getOtaPackageInfo(String.valueOf(ota.packageId), info);
        assertEquals(OtaPackageInfo.PackageStatus.RELEASED, info.await().status);

        Result<Boolean> created = new Result<>();
        update.createOtaTask(ota, created);
        assertTrue(created.await());

        Result<OtaTaskInfo> status = new Result<>();
        update.getOtaTaskStatus("speaker-001", status);
        assertEquals(OtaTaskInfo.OtaStatus.CREATED, status.await().status);

        Result<DeviceOtaInfo> current = new Result<>();
        update.checkOta("speaker-002", current);
        // A device with no pending update gives null data, not an error.
        assertNull(current.await());
    }
}
