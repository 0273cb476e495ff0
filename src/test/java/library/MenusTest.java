/*
 * Robolectric tests that drive two menus of the main screen: the popup menu behind a song row's
 * more icon in the library list, and the group menu behind an album row on the Albums tab. Each
 * test starts from `setUp`'s fresh main screen. The `songMenu` and `confirm` helpers tap through
 * the popup and its confirmation dialog, then idle the main looper so that posted work finishes.
 * Results are checked in shared static state: `DataHolderNew`'s lists and maps, the
 * `PlaybackController` queue, stored playlists, the media store and started intents. `tearDown`
 * destroys any service that `playingService` built and ends the process, so that no state leaks
 * into the next test.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.InformationActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.data.Playlist;
import app.media.util.PlaybackController;
import launch.Launcher;
import ui.home.AlbumsPageView;
import ui.home.SongListView;

/**
 * The song menu of the Library tab and the group menu of the Albums tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Supplies strings, views and the intents that the menus start.
     */
    private ActivityController<MainActivityNew> main;
    /**
     * The `RecyclerView` inside `SongListView`; the tests treat its row n as `song(n)`.
     */
    private RecyclerView songs;
    /**
     * Stays null unless `playingService` built it, which is why `tearDown` checks it before
     * destroying.
     */
    private ServiceController<MediaPlaybackService> service;

    @Before
    public void setUp() throws Exception {
        // `Screens.toMainScreen` resets the sort order to 0 before launching, so row positions and
        // `song(row)` agree in every test.
        main = Screens.toMainScreen();
        // Two-step lookup: first the `SongListView` under the window's decor view, then the
        // `RecyclerView` inside it.
        songs = Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), SongListView.class), RecyclerView.class);
    }

    /**
     * Reads the static sorted list, so it is valid only after `setUp`; after a delete, the same
     * row gives a different song.
     */
    private AudioData song(int row) {
        return DataHolderNew.listMusicAllSorted.get(row);
    }

    /**
     * `Screens.row` lays the list out first, so the row exists before its more icon is clicked;
     * `Screens.popup` returns null when no popup is showing, and the second click then throws.
     */
    private void songMenu(int row, int item) throws Exception {
        Screens.row(songs, row).findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        Screens.popup().findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of the newest dialog; the cast fails if that dialog is not an
     * `AlertDialog`.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps argument order and duplicates, so the result can be compared directly with a queue
     * that holds one song twice.
     */
    private static long[] ids(AudioData... songs) {
        long[] ids = new long[songs.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs[i].getId();
        }
        return ids;
    }

    @After
    public void tearDown() throws Exception {
        // Only `playingService` creates the service, so tests that never call it skip this step.
        if (service != null) {
            service.destroy();
        }
        // Clears `MediaPlaybackService.instance` and runs pending work five times, so that image
        // loads finish inside this test.
        Screens.endProcess();
    }

    /**
     * Creates the service before the tap, then plays row 0, which queues the whole visible list;
     * three ids are expected, because `TestMediaFiles` gives Ding only 2 s, below the 30 s that
     * the library asks for.
     */
    private void playingService() {
        service = Robolectric.buildService(MediaPlaybackService.class).create();
        Screens.row(songs, 0).performClick();
        assertArrayEquals(ids(song(0), song(1), song(2)), PlaybackController.getQueue());
    }

    @Test
    public void songMenuQueuesAndAddsToAPlaylist() throws Exception {
        playingService();
        // Play next inserts right after the current position 0: [0,1,2] becomes [0,2,1,2], and the
        // song already in the queue is added again.
        songMenu(2, R.id.view_popup_window_local_add_playnext);
        assertArrayEquals(ids(song(0), song(2), song(1), song(2)), PlaybackController.getQueue());
        // Add to playing appends at the end: [0,2,1,2] becomes [0,2,1,2,1], and the current
        // position stays at 0.
        songMenu(1, R.id.view_popup_window_local_add_playling);
        assertArrayEquals(ids(song(0), song(2), song(1), song(2), song(1)), PlaybackController.getQueue());
        assertEquals(0, PlaybackController.getQueuePosition());

        // Add to playlist opens a picker dialog whose first entry is the favorite playlist.
        songMenu(1, R.id.view_popup_window_local_add);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.playlist_name_favorite), pick.getListView().getAdapter().getItem(0).toString());
        // Picking entry 0 with a null view must leave the first user playlist holding exactly song
        // 1.
        pick.getListView().performItemClick(null, 0, 0);
        assertArrayEquals(ids(song(1)), Playlist.getUserPlaylists(null, main.get(), false).get(0).getSongIdArray());
    }

    @Test
    public void queueActionsWithNothingPlayingAndNamelessPlaylistsAreRefused() throws Exception {
        // With no service created, nothing is queued, and both queue actions must show this same
        // refusal toast.
        String fail = main.get().getString(R.string.popup_window_toast_add_playing_list_fail);
        songMenu(0, R.id.view_popup_window_local_add_playling);
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        songMenu(0, R.id.view_popup_window_local_add_playnext);
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        // Neither refused action may leave anything in the queue.
        assertEquals(0, PlaybackController.getQueue().length);

        // The count taken before the attempt, to prove that the nameless create adds no playlist.
        int playlists = Playlist.loadAllPlaylists(null, main.get()).size();
        ((TabLayout) main.get().findViewById(R.id.fragment_home_tablayout)).getTabAt(2).select();
        // Tab index 2 is the Albums page; idling lets it build its list before it is searched.
        ShadowLooper.idleMainLooper();
        RecyclerView albums = Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), AlbumsPageView.class), RecyclerView.class);
        Screens.row(albums, 0).findViewById(R.id.album_item_ivMore).performClick();
        // The group menu's create playlist item; pressing OK with the name field left empty must
        // be refused.
        Screens.popup().findViewById(R.id.view_popup_window_item234_create_playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_add_tvOk).performClick();
        assertEquals(main.get().getString(R.string.play_list_add_et_null), ShadowToast.getTextOfLatestToast());
        // After the refusal toast, the dialog stays open and the playlist count stays unchanged.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(playlists, Playlist.loadAllPlaylists(null, main.get()).size());
    }

    @Test
    public void songMenuOpensInformationFolderAlbumAndShares() throws Exception {
        songMenu(0, R.id.view_popup_window_local_information);
        // `Launcher.start` launches the intent that the menu queued; the title and album shown are
        // song 0's tags, Alpha and First.
        Activity info = Launcher.start(Screens.started(main.get())).get();
        assertEquals(InformationActivity.class, info.getClass());
        assertEquals("Alpha", ((TextView) info.findViewById(R.id.activity_information_tvTitle)).getText().toString());
        assertEquals("First", ((TextView) info.findViewById(R.id.activity_information_tvAlbum)).getText().toString());

        songMenu(0, R.id.view_popup_window_local_go_to_folder);
        // Go to folder starts `ListMusicActivity` with type 1 and, as its name, the parent
        // directory of the song's file path.
        Intent folder = Screens.started(main.get());
        assertEquals(ListMusicActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(1, folder.getIntExtra("type", -1));
        assertEquals(new File(song(0).getData()).getParent(), folder.getStringExtra("name"));
        songMenu(0, R.id.view_popup_window_local_go_to_album);
        // Go to album starts with type 3 and the album name, here First.
        Intent album = Screens.started(main.get());
        assertEquals(3, album.getIntExtra("type", -1));
        assertEquals("First", album.getStringExtra("name"));

        songMenu(0, R.id.view_popup_window_local_share);
        // Share wraps the intent in a chooser; the inner intent's stream is the song's id appended
        // to the external audio content URI.
        Intent chooser = Screens.started(main.get());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song(0).getId()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenSetsTheSong() throws Exception {
        Context app = main.get().getApplicationContext();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting `OP_WRITE_SETTINGS` to errored makes `Settings.System.canWrite` return false, as
        // the assertion confirms.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(app));
        // Without the permission, the confirmed ringtone action must open the system's
        // manage-write-settings screen.
        songMenu(0, R.id.view_popup_window_local_ringtone);
        confirm();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, Screens.started(main.get()).getAction());

        // the user allows it on the system screen and taps again
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The same steps again, now that the mode is allowed, must actually set the ringtone.
        songMenu(0, R.id.view_popup_window_local_ringtone);
        confirm();
        // The default ringtone URI must point to a media row flagged `IS_RINGTONE` = 1. Its file
        // is compared with song 0's file by byte length only, so that row may refer to a copy of
        // the song.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        try (Cursor cursor = app.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(1));
            assertEquals(new File(song(0).getData()).length(), new File(cursor.getString(0)).length());
        }
    }

    @Test
    public void songMenuDeleteRemovesTheSongEverywhere() throws Exception {
        // Kept before deleting, because `song(0)` names a different song afterwards.
        AudioData alpha = song(0);
        songMenu(0, R.id.view_popup_window_local_delete);
        confirm();
        // After the delete, the song must be gone in three places: its file, the by-id map and the
        // media store row.
        assertFalse(new File(alpha.getData()).exists());
        assertFalse(DataHolderNew.listMusicById.containsKey(alpha.getId()));
        try (Cursor cursor = main.get().getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alpha.getId()), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        // Re-reading the rows shows the list rebuilt without Alpha, and album First keeps its one
        // remaining song.
        assertEquals(Arrays.asList("Bravo", "Charlie"), Screens.texts(songs, R.id.list_audio_file_library_item_tvTitle));
        assertEquals(1, DataHolderNew.listMusicByAlbum.get("First").size());
    }

    @Test
    public void groupMenuPlaysQueuesSharesAndAddsTheGroup() throws Exception {
        // Starts playback, so the group actions below act on the queue [0,1,2].
        playingService();
        ((TabLayout) main.get().findViewById(R.id.fragment_home_tablayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        RecyclerView albums = Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), AlbumsPageView.class), RecyclerView.class);

        // Album row 1 holds only song 2 (Ding is filtered out); add to playing appends it:
        // [0,1,2,2].
        Screens.row(albums, 1).findViewById(R.id.album_item_ivMore).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_item234_add_playing).performClick();
        assertArrayEquals(ids(song(0), song(1), song(2), song(2)), PlaybackController.getQueue());

        Screens.row(albums, 1).findViewById(R.id.album_item_ivMore).performClick();
        // Play replaces the whole queue with the group's songs, leaving [2].
        Screens.popup().findViewById(R.id.view_popup_window_item234_play).performClick();
        assertArrayEquals(ids(song(2)), PlaybackController.getQueue());

        Screens.row(albums, 0).findViewById(R.id.album_item_ivMore).performClick();
        // Sharing album 0 sends one `ACTION_SEND_MULTIPLE` intent with a stream per song: two
        // here, for Alpha and Bravo.
        Screens.popup().findViewById(R.id.view_popup_window_item234_share).performClick();
        Intent share = Screens.started(main.get());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        Screens.row(albums, 0).findViewById(R.id.album_item_ivMore).performClick();
        // Picker entry 0 must receive both of album 0's songs, in list order.
        Screens.popup().findViewById(R.id.view_popup_window_item234_add_playlist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertArrayEquals(ids(song(0), song(1)), Playlist.getUserPlaylists(null, main.get(), false).get(0).getSongIdArray());
    }

    @Test
    public void groupMenuDeleteAllAsksAndRemovesTheGroup() throws Exception {
        ((TabLayout) main.get().findViewById(R.id.fragment_home_tablayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        RecyclerView albums = Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), AlbumsPageView.class), RecyclerView.class);
        Screens.row(albums, 0).findViewById(R.id.album_item_ivMore).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_item234_delete).performClick();
        // Captured before `confirm`, because after the delete row 0 no longer holds Alpha.
        File alpha = new File(song(0).getData());
        confirm();
        // Right after `confirm`, the in-memory data has dropped album First; of the three songs,
        // one is left.
        assertFalse(DataHolderNew.listMusicByAlbum.containsKey("First"));
        assertEquals(1, DataHolderNew.listMusicAllSorted.size());
        // the system asks the user, who allows it, and deletes the rows and files
        shadowOf(main.get()).getLastIntentSenderRequest().send();
        // Skips other started activities until the delete request appears.
        Intent consent;
        do {
            consent = shadowOf(main.get().getApplication()).getNextStartedActivity();
        } while (!"create_delete_request".equals(consent.getAction()));
        // The request carries one URI per song in the group. The test deletes each row through the
        // content resolver, standing in for the user's approval, and then the file must be gone.
        ClipData uris = consent.getParcelableExtra("clip_data");
        assertEquals(2, uris.getItemCount());
        for (int i = 0; i < uris.getItemCount(); i++) {
            main.get().getContentResolver().delete(uris.getItemAt(i).getUri(), null, null);
        }
        assertFalse(alpha.exists());
    }
}
