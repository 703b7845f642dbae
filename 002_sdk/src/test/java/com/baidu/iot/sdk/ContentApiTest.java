/*
 * Runs the audio and music content APIs under Robolectric. Each call takes a Result that the API
 * fills later; await waits for it and returns the data, and result.page holds the page info of the
 * reply, such as totals. Small helpers build page requests, since the two page classes name their
 * size field differently, and the tests compare ids in the order the replies list them.
 */
package com.baidu.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.iot.sdk.Sdk.Result;
import com.baidu.iot.sdk.model.AudioAlbum;
import com.baidu.iot.sdk.model.AudioCategory;
import com.baidu.iot.sdk.model.AudioPageInfo;
import com.baidu.iot.sdk.model.AudioTrack;
import com.baidu.iot.sdk.model.MusicPageInfo;
import com.baidu.iot.sdk.model.MusicQueryEnum;
import com.baidu.iot.sdk.model.MusicSong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {

    private AudioAPI audio;
    private MusicAPI music;

    /**
     * setUp only initialises the SDK and makes both API objects; unlike DeviceApiTest it does not
     * log in.
     */
    @Before
    public void setUp() throws Exception {
        Sdk.init();
        audio = IoTSDKManager.getInstance().createAudioAPI();
        music = IoTSDKManager.getInstance().createMusicAPI();
    }

    private static AudioPageInfo audioPage(int page, int size) {
        AudioPageInfo info = new AudioPageInfo();
        info.page = page;
        info.psize = size;
        return info;
    }

    /**
     * Music pages take page_size where audio pages take psize.
     */
    private static MusicPageInfo musicPage(int page, int size) {
        MusicPageInfo info = new MusicPageInfo();
        info.page = page;
        info.page_size = size;
        return info;
    }

    /**
     * await waits until the call has finished; ids keep reply order, so the lists below check
     * order as well as membership.
     */
    private static List<String> trackIds(Result<List<AudioTrack>> result) {
        List<String> ids = new ArrayList<>();
        for (AudioTrack track : result.await()) {
            ids.add(track.id);
        }
        return ids;
    }

    private static List<String> songIds(Result<List<MusicSong>> result) {
        List<String> ids = new ArrayList<>();
        for (MusicSong song : result.await()) {
            ids.add(song.id);
        }
        return ids;
    }

    @Test
    public void audioCatalogueIsBrowsedAndPaged() {
        Result<List<AudioCategory>> categories = new Result<>();
        audio.getCategoryList(categories);
        assertEquals("Stories", categories.await().get(0).category);

        Result<List<AudioAlbum>> albums = new Result<>();
        // Page 2 with one album per page returns the second album, while total 2 counts the whole
        // category, not this page.
        audio.getAlbumList("1", albums, audioPage(2, 1));
        assertEquals("Sea Tales", albums.await().get(0).name);
        assertEquals(2, ((AudioPageInfo) albums.page).total);

        Result<AudioAlbum> album = new Result<>();
        audio.getAlbumDetail("101", album);
        assertEquals("Bedtime Stories", album.await().name);

        Result<List<AudioTrack>> playList = new Result<>();
        audio.getPlayList("speaker-001", playList, audioPage(1, 10));
        assertEquals(Arrays.asList("1012", "2011"), trackIds(playList));
        Result<List<AudioTrack>> history = new Result<>();
        audio.getHistoryTrackList(history, audioPage(1, 10));
        assertEquals(Arrays.asList("1011", "1021"), trackIds(history));
        Result<List<AudioTrack>> interest = new Result<>();
        audio.getInterestTrackList(interest, audioPage(1, 2));
        // A page size of 2 caps the interest list at two tracks.
        assertEquals(Arrays.asList("2011", "1013"), trackIds(interest));
    }

    @Test
    public void tracksCarryTheirOwnPlayUrls() {
        Result<List<AudioTrack>> tracks = new Result<>();
        audio.getTrackList("101", tracks, audioPage(1, 10));
        List<AudioTrack> list = tracks.await();
        // Each track carries only the formats it has; a format it lacks is null rather than an
        // empty object.
        assertEquals("http://xiaodu.baidu.com/audio/1011_64.mp3", list.get(0).audioPlayUrl.mp3.url64);
        assertEquals("http://xiaodu.baidu.com/audio/1011_24.m4a", list.get(0).audioPlayUrl.m4a.url24);
        assertEquals("http://xiaodu.baidu.com/audio/1012_64.mp3", list.get(1).audioPlayUrl.mp3.url64);
        assertNull(list.get(1).audioPlayUrl.m4a);
        assertEquals("http://xiaodu.baidu.com/audio/1013_64.aac", list.get(2).audioPlayUrl.acc.url64);
        assertNull(list.get(2).audioPlayUrl.mp3);

        Result<AudioTrack> track = new Result<>();
        audio.getTrackDetail("1021", track);
        assertEquals("http://xiaodu.baidu.com/audio/1021_128.mp3", track.await().audioPlayUrl.mp3.url128);
        // Inside a format that is present, a missing bitrate is an empty string, not null;
        // track.data is read after await has filled it.
        assertEquals("", track.data.audioPlayUrl.mp3.url32);
    }

    @Test
    public void subscribedAlbumsAreListed() {
        Result<AudioAlbum> subscribed = new Result<>();
        audio.subscribeAlbum("201", subscribed);
        // Subscribing returns the album marked is_subscribe 1, and it then heads the subscribed
        // list.
        assertEquals(1, subscribed.await().is_subscribe);

        Result<List<AudioAlbum>> list = new Result<>();
        audio.getSubscribeAlbumList(list, audioPage(1, 10));
        assertEquals("201", list.await().get(0).id);
    }

    @Test
    public void musicIsLookedUpQueriedAndPaged() {
        Result<MusicSong> song = new Result<>();
        music.getSongDetail("s1", song);
        assertEquals("Blue River", song.await().name);

        Result<List<MusicSong>> history = new Result<>();
        music.getPlayHistoryList(history, musicPage(1, 10));
        assertEquals(Arrays.asList("s3", "s1"), songIds(history));

        Result<List<MusicSong>> singer = new Result<>();
        // Page 2 of size 2 holds only s4 and total_page is 2, which fits three songs by this
        // singer: two on page one, one on page two.
        music.querySongSheet("Lin Yu", MusicQueryEnum.SINGER, singer, musicPage(2, 2));
        assertEquals(Arrays.asList("s4"), songIds(singer));
        assertEquals(2, ((MusicPageInfo) singer.page).total_page);

        Result<List<MusicSong>> tag = new Result<>();
        music.querySongSheet("calm", MusicQueryEnum.TAG, tag, musicPage(1, 10));
        // The enum selects the kind of query, so the same call serves singer, tag and chart lists.
        assertEquals(Arrays.asList("s1", "s3"), songIds(tag));
        Result<List<MusicSong>> top = new Result<>();
        music.querySongSheet("hot", MusicQueryEnum.TOP, top, musicPage(1, 10));
        assertEquals(Arrays.asList("s4", "s1", "s3"), songIds(top));

        Result<List<MusicSong>> playList = new Result<>();
        music.getPlayList("speaker-001", playList, musicPage(1, 10));
        assertEquals(Arrays.asList("s2", "s4"), songIds(playList));
    }
}
