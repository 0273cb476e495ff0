/*
 * Checks the Library tab's song list, the RecyclerView inside SongListView, against the three
 * songs Alpha, Bravo and Charlie that Screens.toMainScreen provides. sortBy opens the sort popup
 * and clicks the menu row with a given id, and titles reads the shown order back. Taps and the
 * shuffle button are checked through the play command from Screens.nextPlayCommand.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import app.popup.AppSettings;
import launch.Launcher;
import ui.home.SongListView;

/**
 * The Library tab of the main screen: the songs in the saved order, the sort menu, tap, shuffle,
 * the artist link and pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {
    private ActivityController<MainActivityNew> main;
    private RecyclerView songs;

    @After
    public void tearDown() throws Exception {
        Screens.endProcess();
    }

    @Before
    public void setUp() throws Exception {
        main = Screens.toMainScreen();
        // Found once per test; titles reads this same RecyclerView again after every sort.
        songs = Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), SongListView.class), RecyclerView.class);
    }

    private List<String> titles() {
        return Screens.texts(songs, R.id.list_audio_file_library_item_tvTitle);
    }

    /**
     * The sort icon shows a popup whose content is a ListView of MenuItems. The row whose item id
     * matches is clicked by its position, and an id with no row fails the test.
     */
    private void sortBy(int item) {
        main.get().findViewById(R.id.fragment_home_actionbar_ivSort).performClick();
        ListView menu = (ListView) shadowOf(main.get().getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no such sort item");
    }

    @Test
    public void sortMenuOrdersTheSongsAndSavesTheOrder() {
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles());
        sortBy(R.id.name_desc);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles());
        // Choosing name_desc saves 1 under pref_key_sort_order in app_settings; the default of -1
        // would show that nothing was saved.
        assertEquals(1, main.get().getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("pref_key_sort_order", -1));
        sortBy(R.id.length);
        // In these three songs length and size grow in the same order as the names, so the
        // ascending sorts give Alpha, Bravo, Charlie and the descending ones the reverse.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles());
        sortBy(R.id.length_desc);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles());
        sortBy(R.id.size);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles());
        sortBy(R.id.size_desc);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles());
        sortBy(R.id.date);
        // The date order is not asserted, only that all three songs are still listed.
        assertEquals(3, titles().size());
        sortBy(R.id.name);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles());
    }

    @Test
    public void tapPlaysTheListFromThatSongAndShufflePlaysAll() {
        sortBy(R.id.name_desc);
        // After name_desc, row 1 is Bravo. ids[index] must be Bravo and ids[0] Charlie, so the
        // list is sent in the order shown.
        Screens.row(songs, 1).performClick();
        Intent play = Screens.nextPlayCommand();
        assertNotNull(play);
        long[] ids = play.getLongArrayExtra("ids");
        assertEquals("Bravo", DataHolderNew.listMusicById.get(ids[play.getIntExtra("index", -1)]).getDisplayName());
        assertEquals("Charlie", DataHolderNew.listMusicById.get(ids[0]).getDisplayName());

        Screens.tap(main.get().findViewById(R.id.list_home_srl_ivShuffle));
        play = Screens.nextPlayCommand();
        // Shuffle sends all three songs.
        assertEquals(3, play.getLongArrayExtra("ids").length);
    }

    @Test
    public void artistNameOpensTheArtistsSongs() {
        // Row 0 is Alpha, by Ann, so its artist link opens a type 2 list named Ann.
        Screens.row(songs, 0).findViewById(R.id.list_audio_file_library_item_tvArtist).performClick();
        Intent intent = Screens.started(main.get());
        assertEquals(ListMusicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", -1));
        assertEquals("Ann", intent.getStringExtra("name"));
    }

    @Test
    public void pullToRefreshRescansTheLibrary() throws Exception {
        // the media store drops a song, as after a scan of the device
        AudioData alpha = DataHolderNew.listMusicAllSorted.get(0);
        // Only the media store row is deleted, by Alpha's id; the loaded list still shows Alpha
        // until the refresh runs.
        main.get().getContentResolver().delete(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alpha.getId()), null, null);
        SwipeRefreshLayout refresh = Launcher.find(main.get().getWindow().getDecorView(), SwipeRefreshLayout.class);
        Screens.pull(refresh);
        Launcher.runUntil(() -> !refresh.isRefreshing());
        // Once the refresh is over, only Bravo and Charlie are left.
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles());
    }
}
