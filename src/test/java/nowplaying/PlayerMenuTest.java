/*
 * Opens the player on the first song and goes through the now-playing popup menu one item at a
 * time, checking each result against PlaybackController. Artwork reset deletes the user's picture
 * file, and the playlist item saves the queue under a typed name. Share, folder, album and
 * information each start an activity whose intent extras carry the song. With the write-settings
 * app-op allowed, the ringtone item sets a default ringtone after a confirm dialog. Each item is
 * reached through menu(), which opens the menu again every time.
 */
package nowplaying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixvodex.media.activity.InformationActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.PlayerActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.data.Playlist;
import app.media.util.PlaybackController;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    /**
     * Taps More and then the item in the latest popup, lets queued work run, and returns the
     * content of whichever popup is now the latest; after the artwork item that is the artwork
     * popup.
     */
    private static View menu(PlayerActivity player, int item) {
        player.findViewById(R.id.rotate_album_ivMore).performClick();
        shadowOf(Launcher.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        Launcher.run(0);
        return shadowOf(Launcher.app()).getLatestPopupWindow().getContentView();
    }

    /**
     * Each call takes the next recorded intent off the queue, so calls must follow the menu taps
     * in order.
     */
    private static Intent started(PlayerActivity player) {
        return shadowOf(player).getNextStartedActivity();
    }

    @Test
    public void nowPlayingMenuActsOnThePlayingSong() throws Exception {
        PlayerActivity player = NowPlaying.openPlayer().get();
        long id = PlaybackController.getCurrentAudioId();
        String path = PlaybackController.getPath();

        // artwork: the artwork popup for the song, whose reset removes the user's picture
        File art = new File(player.getFilesDir(), "img/ext_" + id + ".png");
        art.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu(player, R.id.view_popup_window_player_artwork).findViewById(R.id.view_popup_window_artwork_reset).performClick();
        assertFalse(art.exists());

        menu(player, R.id.view_popup_window_player_share);
        // Share goes through a chooser, so the send intent is inside EXTRA_INTENT, and its stream
        // is the media-store URI built from the song's id.
        Intent share = started(player).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(player, R.id.view_popup_window_player_playlist);
        NowPlaying.fillDialog(ShadowDialog.getLatestDialog(), R.id.view_dialog_add_et, "Now", R.id.view_dialog_add_tvOk);
        Playlist saved = null;
        // Keeps the last playlist named "Now"; if none matches, saved stays null and the next line
        // throws.
        for (Playlist playlist : Playlist.loadAllPlaylists(null, player)) {
            if (playlist.getName().equals("Now")) {
                saved = playlist;
            }
        }
        // The playlist holds the queue's ids in queue order.
        assertArrayEquals(PlaybackController.getQueue(), saved.getSongIdArray());

        menu(player, R.id.view_popup_window_player_go_to_folder);
        Intent folder = started(player);
        assertEquals(ListMusicActivity.class.getName(), folder.getComponent().getClassName());
        // The folder is sent as type 1, with the song file's parent directory as the name.
        assertEquals(1, folder.getIntExtra("type", -1));
        assertEquals(new File(path).getParent(), folder.getStringExtra("name"));
        menu(player, R.id.view_popup_window_player_go_to_album);
        Intent album = started(player);
        // The album is sent as type 3, with the album's name, First, as the name.
        assertEquals(3, album.getIntExtra("type", -1));
        assertEquals("First", album.getStringExtra("name"));
        menu(player, R.id.view_popup_window_player_information);
        Intent information = started(player);
        assertEquals(InformationActivity.class.getName(), information.getComponent().getClassName());
        assertEquals(id, information.getLongExtra("id", -1));

        // ringtone: with the right to change system settings, a copy of the song becomes the ringtone
        shadowOf((AppOpsManager) player.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                android.os.Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ALLOWED);
        menu(player, R.id.view_popup_window_player_ringtone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(0);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
    }
}
