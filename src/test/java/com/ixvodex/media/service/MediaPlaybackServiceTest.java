/*
 * Drives playback through PlaybackController against a created MediaPlaybackService, with
 * Robolectric's shadow MediaPlayer giving three files a length of 60000 ms each. setUp puts the
 * songs in DataHolderNew's static collections, clears the current song in the shared Setting, and
 * creates the service. Each test then plays a queue and checks the controller's state after next,
 * previous, seek, repeat, shuffle, a notification action, a history write, a restart or bad input.
 * Song ends are reached by seeking near the end and idling the main looper, which is what moves
 * playback time here.
 */
package com.ixvodex.media.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import app.data.DataTestSupport;
import app.data.HistoryItem;
import app.data.Setting;
import app.media.util.PlaybackController;

/**
 * Plays songs through PlaybackController and the service, on Robolectric's MediaPlayer, with
 * three one-minute files that the library holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MediaPlaybackServiceTest {
    /**
     * The three songs the library holds; in a queue of these, positions 0, 1 and 2 play 11, 12 and
     * 13.
     */
    private static final long[] IDS = {11, 12, 13};
    private Context context;
    /**
     * Kept so that queueResumesAfterRestart can destroy the very service setUp created.
     */
    private ServiceController<MediaPlaybackService> service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The app is started first because setting() below reaches the database through
        // App.getInstance().
        DataTestSupport.startApp();
        // A new process has no local receivers: those of screens that earlier tests left open
        // would take this test's broadcasts and lay out their windows, which moves the clock.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // A null static instance makes LocalBroadcastManager.getInstance build a fresh manager
        // with no registered receivers.
        broadcasts.set(null, null);
        // These static collections carry over between tests, so they are emptied before this
        // test's three songs are added.
        DataHolderNew.listMusicById.clear();
        DataHolderNew.listMusicAllSorted.clear();
        for (long id : IDS) {
            // An empty file gives each song a real path; the shadow player takes the song's length
            // from addMediaInfo, not from the file's content.
            File file = new File(context.getFilesDir(), "song" + id + ".mp3");
            file.createNewFile();
            AudioData audio = new AudioData();
            audio.setId(id);
            audio.setData(file.getPath());
            audio.setDisplayName("Song " + id);
            DataHolderNew.listMusicById.put(id, audio);
            DataHolderNew.listMusicAllSorted.add(audio);
            // MediaInfo(60000, 0) registers the path with a duration of 60000 ms and no
            // preparation delay, the value getDuration reports in the first test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Setting setting = setting();
        // A current song of -1, the id getCurrentAudioId reports when nothing is loaded, keeps the
        // new service from resuming an earlier test's song; the folder type is set to 4 alongside
        // it.
        setting.currentSong = -1;
        setting.currentFolderType = 4;
        service = Robolectric.buildService(MediaPlaybackService.class).create();
    }

    /**
     * The notification's art loads still running end within this test, not in the next one's set-up.
     */
    @After
    public void tearDown() throws Exception {
        // Five rounds of a 50 ms sleep followed by an idle give work finishing on other threads
        // time to post back and then run here.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The Setting singleton on the app database's settings DAO, whose fields setUp resets
     * directly.
     */
    private static Setting setting() {
        return Setting.getInstance(App.getInstance().database.settingDao());
    }

    /**
     * Lets the playing song run to its end.
     */
    private void finishSong() {
        // Seeking to 59000 leaves 1000 ms of the 60000 ms song; idling the looper for 2 s runs
        // past the end so the completion handling takes place.
        PlaybackController.seekTo(context, 59000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void playsQueueNextPreviousAndSeek() {
        // Starting at index 0 of {11, 12, 13} plays 11, whose registered duration is 60000.
        PlaybackController.playFromList(context, IDS, 0);
        assertTrue(PlaybackController.isPlaying());
        assertEquals(11, PlaybackController.getCurrentAudioId());
        assertEquals(60000, PlaybackController.getDuration());

        PlaybackController.playNext(context);
        assertEquals(12, PlaybackController.getCurrentAudioId());
        // The queue position is the index in the queue, so song 12 stands at 1.
        assertEquals(1, PlaybackController.getQueuePosition());
        PlaybackController.playPrevious(context);
        assertEquals(11, PlaybackController.getCurrentAudioId());

        PlaybackController.seekTo(context, 30000);
        // The looper is idled before reading so that the seek to 30000 has completed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, PlaybackController.getPosition());
    }

    @Test
    public void repeatDecidesTheEndOfTheQueue() {
        // Starting at index 2 plays the last song, 13; with repeat mode 0 its end stops playback
        // and 13 stays current instead of wrapping.
        PlaybackController.playFromList(context, IDS, 2);
        PlaybackController.setRepeatMode(context, 0);
        finishSong();
        assertFalse(PlaybackController.isPlaying());
        assertEquals(13, PlaybackController.getCurrentAudioId());

        // With mode 2 the end of 13, the last entry, wraps to 11 at the start and playback goes
        // on.
        PlaybackController.setRepeatMode(context, 2);
        PlaybackController.play(context);
        finishSong();
        assertTrue(PlaybackController.isPlaying());
        assertEquals(11, PlaybackController.getCurrentAudioId());

        // With mode 1 the end of 11 plays 11 again rather than moving to 12.
        PlaybackController.setRepeatMode(context, 1);
        finishSong();
        assertTrue(PlaybackController.isPlaying());
        assertEquals(11, PlaybackController.getCurrentAudioId());
    }

    @Test
    public void nextPreviousAndTheSongsEndPassEntriesWhoseSongIsGone() {
        // 998 and 999 were deleted from the library but stay in the playlist
        PlaybackController.playFromList(context, new long[]{11, 999, 12, 998}, 0);
        // From 11 at index 0, the next entry 999 has no song and is passed, so 12 at index 2
        // plays; the next step passes 998 and wraps to 11.
        PlaybackController.playNext(context);
        assertEquals(12, PlaybackController.getCurrentAudioId());
        PlaybackController.playNext(context);
        assertEquals(11, PlaybackController.getCurrentAudioId());
        // Previous from 11 at index 0 wraps back past 998 to 12.
        PlaybackController.playPrevious(context);
        assertEquals(12, PlaybackController.getCurrentAudioId());

        PlaybackController.setRepeatMode(context, 2);
        // With repeat all, the end of 12 passes 998 and wraps to 11.
        finishSong();
        assertTrue(PlaybackController.isPlaying());
        assertEquals(11, PlaybackController.getCurrentAudioId());
        // Next moves to 12; with repeat off, only 998 follows it, so its end stops playback and 12
        // stays current.
        PlaybackController.playNext(context);
        PlaybackController.setRepeatMode(context, 0);
        finishSong();
        assertFalse(PlaybackController.isPlaying());
        assertEquals(12, PlaybackController.getCurrentAudioId());
    }

    @Test
    public void shuffleChangesTheOrder() {
        // The ten entries repeat the three ids as 11, 12, 13, 11 and so on, so the test tracks
        // queue positions, which are unique, rather than ids.
        long[] queue = new long[10];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = IDS[i % IDS.length];
        }
        PlaybackController.playFromList(context, queue, 0);
        PlaybackController.setRepeatMode(context, 0);
        PlaybackController.setShuffleMode(context, 1);
        // Nine next steps from position 0 should each land on a different one of positions 1 to 9.
        int[] played = new int[queue.length - 1];
        for (int i = 0; i < played.length; i++) {
            PlaybackController.playNext(context);
            played[i] = PlaybackController.getQueuePosition();
            // the player screen sends the saved mode again as it refreshes
            PlaybackController.setShuffleMode(context, 1);
        }
        int[] sorted = played.clone();
        Arrays.sort(sorted);
        // Sorted, the visited positions must be exactly 1 to 9, so none repeats and 0 is not
        // revisited; the unsorted order must differ from that, which shows shuffle changed it.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, sorted);
        assertFalse(Arrays.equals(sorted, played));

        // With repeat off and every other position already played, the last song's end stops
        // playback and leaves the queue position where it was.
        finishSong();
        assertFalse(PlaybackController.isPlaying());
        assertEquals(played[played.length - 1], PlaybackController.getQueuePosition());
    }

    @Test
    public void notificationActionPauses() {
        PlaybackController.playFromList(context, IDS, 0);
        // The toggle-pause action goes out as an app-wide broadcast; idling the main looper
        // delivers it before isPlaying is checked.
        context.sendBroadcast(new Intent("com.android.music.musicservicecommand.togglepause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlaybackController.isPlaying());
    }

    @Test
    public void playingWritesHistory() {
        // Playing index 1 starts song 12; history ids are strings, and any row with "12" is enough
        // for found to turn true.
        PlaybackController.playFromList(context, IDS, 1);
        boolean found = false;
        for (HistoryItem item : App.getInstance().database.historyDao().getAll()) {
            found |= item.getId().equals("12");
        }
        assertTrue(found);
    }

    @Test
    public void queueResumesAfterRestart() {
        PlaybackController.playFromList(context, IDS, 1);
        // Song 12 at 20000 ms is the state the second service must restore.
        PlaybackController.seekTo(context, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackController.pause(context);
        service.destroy();
        // Once destroyed the service clears its static instance, so what follows comes from the
        // new service's start, not from the old object.
        assertNull(MediaPlaybackService.instance);

        // The new service's onCreate alone must restore the queue, the song and the position, all
        // checked before play() is called.
        Robolectric.buildService(MediaPlaybackService.class).create();
        assertArrayEquals(IDS, PlaybackController.getQueue());
        assertEquals(12, PlaybackController.getCurrentAudioId());
        assertEquals(20000, PlaybackController.getPosition());
        PlaybackController.play(context);
        assertTrue(PlaybackController.isPlaying());
    }

    @Test
    public void emptyQueueOrUnknownIdIsRefused() {
        // An empty queue followed by play leaves nothing loaded, so the current id stays -1.
        PlaybackController.playFromList(context, new long[0], 0);
        PlaybackController.play(context);
        assertEquals(-1, PlaybackController.getCurrentAudioId());
        // A queue holding only an unknown id is refused the same way: nothing loads and nothing
        // plays.
        PlaybackController.playFromList(context, new long[]{999}, 0);
        assertEquals(-1, PlaybackController.getCurrentAudioId());
        assertFalse(PlaybackController.isPlaying());

        PlaybackController.playFromList(context, IDS, 0);
        // Once a valid queue plays, a refused queue leaves it in place: a song is still current
        // and the queue is still the three ids.
        PlaybackController.playFromList(context, new long[]{999}, 0);
        assertNotEquals(-1, PlaybackController.getCurrentAudioId());
        assertArrayEquals(IDS, PlaybackController.getQueue());
    }
}
