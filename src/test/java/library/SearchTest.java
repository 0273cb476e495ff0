/*
 * Robolectric tests for the search screen that the main screen's search icon opens. `setUp`
 * deletes the saved recent-terms file, adds one history row for Charlie, then launches the screen
 * from the intent that the icon started. `type` sets the query and runs queued work until the
 * wanted title appears. `titles` reads every result row, whatever its layout, so the tests can
 * find rows by text. Results cover albums, artists, playlists, songs and history, and the
 * recent-terms list is written to the file and read back from it.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.AlbumActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.SearchActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.DataTestSupport;
import app.data.HistoryItem;
import launch.Launcher;

/**
 * The search screen that the search icon of the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Used only to start the search screen and to check the intent that starts it.
     */
    private ActivityController<MainActivityNew> main;
    private Activity search;
    /**
     * The search screen's result list; its contents change with each query.
     */
    private RecyclerView results;

    @After
    public void tearDown() throws Exception {
        Screens.endProcess();
    }

    @Before
    public void setUp() throws Exception {
        main = Screens.toMainScreen();
        App app = Launcher.app();
        // Removes the terms saved by an earlier test, so the recent list starts empty.
        new File(app.getFilesDir(), "searchRecent.txt").delete();
        long charlie = DataHolderNew.listMusicAllSorted.get(2).getId();
        // A history row for Charlie, keyed by its id as text and with its file path, so searches
        // can show Charlie a second time as history.
        app.database.historyDao().insert(new HistoryItem(charlie + "", 0, 1000, DataHolderNew.listMusicById.get(charlie).getData(), ""));
        main.get().findViewById(R.id.fragment_home_actionbar_ivSearch).performClick();
        Intent intent = Screens.started(main.get());
        // The icon must target `SearchActivityNew` before `Launcher.start` launches it.
        assertEquals(SearchActivityNew.class.getName(), intent.getComponent().getClassName());
        search = Launcher.start(intent).get();
        results = search.findViewById(R.id.activity_search_rcView);
    }

    private void type(String text, String expected) throws Exception {
        ((EditText) search.findViewById(R.id.activity_search_actionbar_etSearch)).setText(text);
        // Blocks until the expected title shows, so results that need queued work to run are in
        // place before the next step reads them.
        Launcher.runUntil(() -> titles().contains(expected));
    }

    /**
     * The titles of the result rows, section titles included.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // An adapter that is not yet set yields an empty list instead of throwing.
        for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getItemCount(); i++) {
            View row = Screens.row(results, i);
            TextView title = row.findViewById(R.id.row_normal_item_tvTitle);
            // Rows use three layouts (result, section header and recent term), each with its own
            // title id, tried in turn.
            title = title != null ? title : row.findViewById(R.id.activity_search_new_title_tvTitle);
            title = title != null ? title : row.findViewById(R.id.search_recent_item_tvTitle);
            // Rows with none of the three ids add "", so each index still equals the adapter
            // position.
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    private View result(String title) {
        int position = titles().indexOf(title);
        // The failure message lists every title, to show what the screen held.
        assertTrue(title + " in " + titles(), position >= 0);
        return Screens.row(results, position);
    }

    @Test
    public void findsSongsAlbumsArtistsPlaylistsAndHistory() throws Exception {
        // An album result opens `ListMusicActivity` with type 3.
        type("first", "First");
        result("First").performClick();
        Intent album = Screens.started(search);
        assertEquals(ListMusicActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, album.getIntExtra("type", -1));

        // An artist result passes the artist's name.
        type("bob", "Bob");
        result("Bob").performClick();
        assertEquals("Bob", Screens.started(search).getStringExtra("name"));

        // The query is expected to match the favorite-albums playlist, whose row opens
        // `AlbumActivity`.
        type("album", search.getString(R.string.playlist_name_album_favorite));
        result(search.getString(R.string.playlist_name_album_favorite)).performClick();
        assertEquals(AlbumActivity.class.getName(), Screens.started(search).getComponent().getClassName());

        type("arl", "Charlie");
        // Charlie as a song and in the history
        Launcher.runUntil(() -> titles().lastIndexOf("Charlie") > titles().indexOf("Charlie"));
        List<String> found = titles();
        // Tapping the song row sends one play command for Charlie's id alone.
        Screens.row(results, found.indexOf("Charlie")).performClick();
        long[] ids = Screens.nextPlayCommand().getLongArrayExtra("ids");
        assertArrayEquals(new long[]{DataHolderNew.listMusicAllSorted.get(2).getId()}, ids);
        // The history row also plays a single id.
        Screens.row(results, found.lastIndexOf("Charlie")).performClick();
        assertEquals(1, Screens.nextPlayCommand().getLongArrayExtra("ids").length);

        // The song row's more icon opens the shared popup, which names the song.
        Screens.row(results, found.indexOf("Charlie")).findViewById(R.id.row_normal_item_ivMore).performClick();
        assertEquals("Charlie", ((TextView) Screens.popup().findViewById(R.id.view_popup_window_local_tvName)).getText().toString());
    }

    @Test
    public void recentTermsAreSavedReusedAndCleared() throws Exception {
        // Opening a result saves the typed term, in its typed lowercase, to the file;
        // `DataTestSupport.await` polls until it is written.
        type("bravo", "Bravo");
        result("Bravo").performClick();
        File recent = new File(search.getFilesDir(), "searchRecent.txt");
        DataTestSupport.await(() -> recent.exists() && util.FileUtils.readFile(recent).contains("bravo"));

        // The search icon brings up the recent list; tapping the saved term runs that search
        // again.
        search.findViewById(R.id.activity_search_actionbar_ivSearch).performClick();
        Launcher.runUntil(() -> titles().contains("bravo"));
        result("bravo").performClick();
        Launcher.runUntil(() -> titles().contains("Bravo"));

        search.findViewById(R.id.activity_search_actionbar_ivSearch).performClick();
        Launcher.runUntil(() -> titles().contains("bravo"));
        // The last row of the recent list clears it: the adapter must empty and the file must drop
        // the term.
        Screens.row(results, results.getAdapter().getItemCount() - 1).performClick();
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(!util.FileUtils.readFile(recent).contains("bravo"));
    }
}
