/*
 * Checks the player's queue tab against PlaybackController's queue. Tapping a row plays it,
 * dragging a row reorders the queue while the position follows the playing song, deleting selected
 * rows keeps the current song, and saving writes a playlist. The second test builds a queue
 * holding an id missing from the library and a repeated id. It shows that rows map back to their
 * own raw queue entries, so positions count entries rather than rows.
 */
package nowplaying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PlayerActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.Playlist;
import app.media.util.PlaybackController;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Test
    public void queueTabOfThePlayer() throws Exception {
        PlayerActivity player = NowPlaying.openPlayer().get();
        ((TabLayout) player.findViewById(R.id.tabLayout2)).getTabAt(0).select();
        Launcher.run(100);
        RecyclerView list = player.findViewById(R.id.activity_playing_list_rcView);
        long[] queue = PlaybackController.getQueue();
        // Three songs are queued here, one row each, so row i is queue[i] until the queue is
        // reordered.
        assertEquals(3, list.getAdapter().getItemCount());

        // tap the third song
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Launcher.run(100);
        assertEquals(queue[2], PlaybackController.getCurrentAudioId());

        // drag the first song below the second
        NowPlaying.drag(list, 0, 1);
        // The playing song, queue[2], stays at index 2 after the first two swap, so the queue
        // position stays 2.
        assertArrayEquals(new long[]{queue[1], queue[0], queue[2]}, PlaybackController.getQueue());
        assertEquals(2, PlaybackController.getQueuePosition());

        // select the first row and delete it: the playing song plays on
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activity_playing_list_item_ivSelect).performClick();
        player.findViewById(R.id.activity_playing_list_actionbar_tvDelete).performClick();
        Launcher.run(100);
        // After the drag, row 0 holds queue[1], so deleting it leaves queue[0] then queue[2], and
        // queue[2] keeps playing.
        assertArrayEquals(new long[]{queue[0], queue[2]}, PlaybackController.getQueue());
        assertEquals(queue[2], PlaybackController.getCurrentAudioId());

        // save the queue as a new playlist
        player.findViewById(R.id.activity_playing_list_actionbar_tvPlaylist).performClick();
        NowPlaying.fillDialog(ShadowDialog.getLatestDialog(), R.id.view_dialog_add_et, "Queue", R.id.view_dialog_add_tvOk);
        Playlist saved = null;
        // loadAllPlaylists returns every playlist, and the last one named Queue is kept. It must
        // hold the two remaining ids in queue order.
        for (Playlist playlist : Playlist.loadAllPlaylists(null, player)) {
            if (playlist.getName().equals("Queue")) {
                saved = playlist;
            }
        }
        assertNotNull(saved);
        assertArrayEquals(new long[]{queue[0], queue[2]}, saved.getSongIdArray());
    }

    @Test
    public void rowsOfAQueueWithAGoneSongPlayAndDeleteTheirOwnEntries() throws Exception {
        MainActivityNew main = NowPlaying.playFirstSong();
        long[] songs = PlaybackController.getQueue();
        // the second entry's song is gone from the library, and the first song is queued twice
        PlaybackController.setQueue(main, new long[]{songs[0], 999999, songs[1], songs[0]}, 0);
        PlayerActivity player = NowPlaying.tapMiniPlayer().get();
        ((TabLayout) player.findViewById(R.id.tabLayout2)).getTabAt(0).select();
        Launcher.run(100);
        RecyclerView list = player.findViewById(R.id.activity_playing_list_rcView);
        // Only three rows show, because the 999999 entry has no row while the duplicate songs[0]
        // gets its own row.
        assertEquals(3, list.getAdapter().getItemCount());

        // the third row is the last entry
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Launcher.run(100);
        // Row 2 is the second copy of songs[0], which is raw entry 3. The position is 3, not 2
        // (the row) or 0 (the first copy).
        assertEquals(3, PlaybackController.getQueuePosition());

        // deleting the first row keeps that entry playing
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activity_playing_list_item_ivSelect).performClick();
        player.findViewById(R.id.activity_playing_list_actionbar_tvDelete).performClick();
        Launcher.run(100);
        // Deleting row 0 drops raw entry 0, and the 999999 entry goes as well, leaving songs[1]
        // then songs[0]. The playing entry moves from index 3 to index 1.
        assertArrayEquals(new long[]{songs[1], songs[0]}, PlaybackController.getQueue());
        assertEquals(1, PlaybackController.getQueuePosition());
    }
}
