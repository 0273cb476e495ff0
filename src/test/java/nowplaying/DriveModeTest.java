/*
 * Robolectric test that reaches drive mode through the now-playing menu, then works its controls
 * and its queue screen in turn. One test carries state from step to step: the queue snapshot taken
 * on the queue screen is used to check the later taps, drag, delete and saved playlist.
 * `Launcher.run` lets queued work finish before each check.
 */
package nowplaying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.DriveModeActivity;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.activity.PlayingListActicity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.Playlist;
import app.data.Setting;
import app.media.util.PlaybackController;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {

    @Test
    public void driveModeFromTheNowPlayingMenuAndItsQueue() throws Exception {
        // Opens the player with Alpha, by Ann, as the current song.
        PlayerActivity player = NowPlaying.openPlayer().get();
        player.findViewById(R.id.rotate_album_ivMore).performClick();
        PopupWindow menu = shadowOf(Launcher.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.view_popup_window_player_drive_mode).performClick();
        // Launches the activity that the menu item started from the player.
        DriveModeActivity drive = NowPlaying.<DriveModeActivity>startNext(player).get();
        TextView title = drive.findViewById(R.id.activity_drive_mode_tvTitle);
        assertEquals("Alpha", title.getText().toString());
        assertEquals("Ann", ((TextView) drive.findViewById(R.id.activity_drive_mode_tvArtist)).getText().toString());

        drive.findViewById(R.id.activity_drive_mode_ivNext).performClick();
        // Lets the skip take effect before the title is read.
        Launcher.run(500);
        assertEquals("Bravo", title.getText().toString());
        drive.findViewById(R.id.activity_drive_mode_ivPrev).performClick();
        Launcher.run(500);
        assertEquals("Alpha", title.getText().toString());
        // With a song playing, this button pauses it.
        drive.findViewById(R.id.activity_drive_mode_ivPlay).performClick();
        Launcher.run(100);
        assertFalse(PlaybackController.isPlaying());

        // the queue button: tap a row, drag a row
        drive.findViewById(R.id.activity_drive_mode_actionbar_ivPlaying).performClick();
        PlayingListActicity queueScreen = NowPlaying.<PlayingListActicity>startNext(drive).get();
        RecyclerView list = queueScreen.findViewById(R.id.activity_playing_list_rcView);
        // A snapshot of the queue, so later steps can refer to songs by their first positions.
        long[] queue = PlaybackController.getQueue();
        // Tapping row 2 makes `queue[2]` the current song.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Launcher.run(100);
        assertEquals(queue[2], PlaybackController.getCurrentAudioId());
        // Dragging row 0 onto row 1 swaps the first two songs.
        NowPlaying.drag(list, 0, 1);
        assertArrayEquals(new long[]{queue[1], queue[0], queue[2]}, PlaybackController.getQueue());

        // select the first row and delete it; the playing song plays on
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activity_playing_list_item_ivSelect).performClick();
        // Deletes the selected row 0, now `queue[1]`; the current song is untouched, and the
        // save-as-playlist action stays visible.
        queueScreen.findViewById(R.id.activity_playing_list_actionbar_tvDelete).performClick();
        Launcher.run(100);
        assertArrayEquals(new long[]{queue[0], queue[2]}, PlaybackController.getQueue());
        assertEquals(queue[2], PlaybackController.getCurrentAudioId());
        assertEquals(View.VISIBLE, queueScreen.findViewById(R.id.activity_playing_list_actionbar_tvPlaylist).getVisibility());

        // shuffle on, repeat all to none
        Setting setting = Setting.getInstance(null);
        queueScreen.findViewById(R.id.activity_playing_list_controller_ivShuffle).performClick();
        // One tap sets shuffle to 1; one tap on repeat moves it from all to 0.
        assertEquals(1, setting.shuffleMode);
        queueScreen.findViewById(R.id.activity_playing_list_controller_ivRepeat).performClick();
        assertEquals(0, setting.repeatMode);

        // save as a playlist: a name is needed
        queueScreen.findViewById(R.id.activity_playing_list_actionbar_tvPlaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name keeps the dialog open; the name "Drive" then saves the queue.
        NowPlaying.fillDialog(dialog, R.id.view_dialog_add_et, "", R.id.view_dialog_add_tvOk);
        assertTrue(dialog.isShowing());
        NowPlaying.fillDialog(dialog, R.id.view_dialog_add_et, "Drive", R.id.view_dialog_add_tvOk);
        Playlist saved = null;
        // Looks the playlist up by name; if several share it, the last one found is kept.
        for (Playlist playlist : Playlist.loadAllPlaylists(null, drive)) {
            if (playlist.getName().equals("Drive")) {
                saved = playlist;
            }
        }
        assertArrayEquals(new long[]{queue[0], queue[2]}, saved.getSongIdArray());
    }
}
