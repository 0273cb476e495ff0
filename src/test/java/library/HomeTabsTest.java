/*
 * Exercises the tabs of the main screen's TabLayout: position 1 holds PlaylistsPageView, 2
 * AlbumsPageView, 3 ArtistsPageView and 4 HistoryPageView, all over the library from
 * Screens.toMainScreen. tab selects a position, idles the main looper and finds the page's
 * RecyclerView by type. Rows are then located by their title text, popups are tapped through
 * tapInPopup and dialogs are answered through the latest ShadowDialog. Checks read started
 * intents, play commands from Screens.nextPlayCommand and rows in app.database's playlist and
 * history DAOs, polling with DataTestSupport.await or Launcher.runUntil where the state changes
 * after the tap.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.AddItem234Activity;
import com.ixvodex.media.activity.AddSongActivity;
import com.ixvodex.media.activity.AlbumActivity;
import com.ixvodex.media.activity.ArtistActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import app.data.DataTestSupport;
import app.data.HistoryItem;
import app.data.Playlist;
import app.popup.AppSettings;
import launch.Launcher;
import ui.home.AlbumsPageView;
import ui.home.ArtistsPageView;
import ui.home.HistoryPageView;
import ui.home.PlaylistsPageView;

/**
 * The Playlists, Albums, Artists and History tabs of the main screen and the menus they open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * The main screen for each test; its window is searched for page views, and the intents it
     * starts are read.
     */
    private ActivityController<MainActivityNew> main;
    private App app;

    @After
    public void tearDown() throws Exception {
        Screens.endProcess();
    }

    @Before
    public void setUp() throws Exception {
        main = Screens.toMainScreen();
        app = Launcher.app();
    }

    /**
     * The tab switch only takes effect once the main looper runs, so the page view is looked up
     * after idling. The page is found in the decor view by its class, then the RecyclerView inside
     * that page.
     */
    private RecyclerView tab(int position, Class<? extends View> page) {
        ((TabLayout) main.get().findViewById(R.id.fragment_home_tablayout)).getTabAt(position).select();
        ShadowLooper.idleMainLooper();
        return Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), page), RecyclerView.class);
    }

    /**
     * Finds a row by its title instead of a fixed position, because built-in and user playlists
     * share one list. A missing title fails with the whole title list in the message, and with
     * duplicate titles indexOf picks the first.
     */
    private int rowOf(RecyclerView list, int titleId, String title) {
        List<String> titles = Screens.texts(list, titleId);
        assertTrue(title + " in " + titles, titles.contains(title));
        return titles.indexOf(title);
    }

    /**
     * Idles after the click so that whatever the popup action posts to the main looper has run
     * before the next check.
     */
    private void tapInPopup(int id) throws Exception {
        Screens.popup().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Works only while the latest dialog is an androidx AlertDialog; any other dialog type throws
     * ClassCastException here.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the text field of the most recent dialog and presses its OK view; it is used both to
     * name a new playlist and to rename one.
     */
    private static void typeAndConfirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.view_dialog_add_et)).setText(text);
        dialog.findViewById(R.id.view_dialog_add_tvOk).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playlistsTabOpensPlaysAndManagesPlaylists() throws Exception {
        // a user playlist, made from the album "First" through its group menu
        RecyclerView albums = tab(2, AlbumsPageView.class);
        // The album's popup makes a playlist from its songs, so Road gets First's two songs, which
        // is checked further down.
        Screens.row(albums, rowOf(albums, R.id.album_item_tvTitle, "First")).findViewById(R.id.album_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_item234_create_playlist);
        typeAndConfirm("Road");

        RecyclerView playlists = tab(1, PlaylistsPageView.class);
        int road = rowOf(playlists, R.id.list_audio_file_library_item_tvTitle, "Road");
        // The newest user playlist is taken as the last one getUserPlaylists returns, and its name
        // confirms that it is Road.
        List<Playlist> users = Playlist.getUserPlaylists(null, app, false);
        Playlist made = users.get(users.size() - 1);
        assertEquals("Road", made.getName());
        Screens.row(playlists, road).performClick();
        Intent open = Screens.started(main.get());
        assertEquals(ListMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("type", -1));
        // The playlist id goes as text in the name extra, the same form GroupScreensTest uses to
        // open favourites with "1".
        assertEquals(made.getId() + "", open.getStringExtra("name"));

        Screens.row(playlists, road).findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_playlist_play);
        // Play sends the playlist's stored song ids in their stored order.
        assertArrayEquals(made.getSongIdArray(), Screens.nextPlayCommand().getLongArrayExtra("ids"));
        assertEquals(2, made.getSongIdArray().length);

        Screens.row(playlists, road).findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_playlist_add);
        Intent add = Screens.started(main.get());
        assertEquals(AddSongActivity.class.getName(), add.getComponent().getClassName());
        // playlistId is read with a default of 0, so a missing extra cannot match the real id.
        assertEquals(made.getId(), add.getLongExtra("playlistId", 0));

        Screens.row(playlists, road).findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_playlist_rename);
        typeAndConfirm("Trip");
        rowOf(playlists, R.id.list_audio_file_library_item_tvTitle, "Trip");
        // The list shows Trip at once, but the stored name is polled until the database has it.
        DataTestSupport.await(() -> "Trip".equals(app.database.playlistDao().getPlaylistsById(made.getId())[0].getName()));

        // The row index road is reused after the rename, so this relies on the renamed playlist
        // keeping its place in the list.
        Screens.row(playlists, road).findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_playlist_delete);
        // Delete asks for confirmation, and only the positive button removes the playlist; after
        // that getPlaylistsById returns an empty array.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Screens.texts(playlists, R.id.list_audio_file_library_item_tvTitle).contains("Trip"));
        assertEquals(0, app.database.playlistDao().getPlaylistsById(made.getId()).length);
    }

    @Test
    public void builtInPlaylistsCannotBeRenamedOrDeleted() throws Exception {
        RecyclerView playlists = tab(1, PlaylistsPageView.class);
        // The four built-in playlists, looked up by their localized names from resources so the
        // titles match whatever the list shows.
        String[] builtIns = {app.getString(R.string.playlist_name_favorite), app.getString(R.string.playlist_name_artist_favorite),
                app.getString(R.string.playlist_name_album_favorite), app.getString(R.string.playlist_name_folder_favorite)};
        for (String name : builtIns) {
            Screens.row(playlists, rowOf(playlists, R.id.list_audio_file_library_item_tvTitle, name))
                    .findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
            // For every built-in playlist the popup hides rename and delete; the close entry
            // dismisses it before the next row's popup opens.
            assertEquals(View.GONE, Screens.popup().findViewById(R.id.view_popup_window_playlist_rename).getVisibility());
            assertEquals(View.GONE, Screens.popup().findViewById(R.id.view_popup_window_playlist_delete).getVisibility());
            tapInPopup(R.id.view_popup_window_playlist_tvClose);
        }
        // adding to the favourite albums picks albums, not songs
        Screens.row(playlists, rowOf(playlists, R.id.list_audio_file_library_item_tvTitle, builtIns[2]))
                .findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_playlist_add);
        Intent add = Screens.started(main.get());
        assertEquals(AddItem234Activity.class.getName(), add.getComponent().getClassName());
        // Favourite albums are playlist -2, and their add entry opens AddItem234Activity to pick
        // albums.
        assertEquals(-2, add.getLongExtra("playlistId", 0));
        // the favourite artists open the artists screen in favourites mode
        Screens.row(playlists, rowOf(playlists, R.id.list_audio_file_library_item_tvTitle, builtIns[1])).performClick();
        Intent open = Screens.started(main.get());
        assertEquals(ArtistActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("favoritePlaylist", false));
    }

    @Test
    public void albumsAndArtistsTabsListFavouritesFirstAndOpenGroups() throws Exception {
        RecyclerView albums = tab(2, AlbumsPageView.class);
        // With no favourites the albums appear in name order.
        assertEquals(Arrays.asList("First", "Second"), Screens.texts(albums, R.id.album_item_tvTitle));
        Screens.row(albums, 1).findViewById(R.id.album_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_item234_love);
        // The Artists tab is shown and Albums selected again before waiting for Second, now loved,
        // to move ahead of First.
        tab(3, ArtistsPageView.class);
        RecyclerView shown = tab(2, AlbumsPageView.class);
        Launcher.runUntil(() -> Arrays.asList("Second", "First").equals(Screens.texts(shown, R.id.album_item_tvTitle)));
        // shown is captured by the lambda above, so it must stay effectively final and is assigned
        // back to albums only afterwards.
        albums = shown;

        Screens.row(albums, 0).performClick();
        Intent open = Screens.started(main.get());
        assertEquals(ListMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("type", -1));
        assertEquals("Second", open.getStringExtra("name"));

        // On the Albums tab the sort icon opens AlbumActivity in favourites mode; on the Artists
        // tab the same icon opens ArtistActivity.
        main.get().findViewById(R.id.fragment_home_actionbar_ivSort).performClick();
        Intent favourites = Screens.started(main.get());
        assertEquals(AlbumActivity.class.getName(), favourites.getComponent().getClassName());
        assertTrue(favourites.getBooleanExtra("favoritePlaylist", false));

        RecyclerView artists = tab(3, ArtistsPageView.class);
        // Neither artist is a favourite here, so they appear in name order.
        assertEquals(Arrays.asList("Ann", "Bob"), Screens.texts(artists, R.id.album_item_tvTitle));
        Screens.row(artists, 1).performClick();
        open = Screens.started(main.get());
        assertEquals(2, open.getIntExtra("type", -1));
        assertEquals("Bob", open.getStringExtra("name"));
        main.get().findViewById(R.id.fragment_home_actionbar_ivSort).performClick();
        assertEquals(ArtistActivity.class.getName(), Screens.started(main.get()).getComponent().getClassName());

        Screens.tap(Launcher.find(main.get().getWindow().getDecorView(), ArtistsPageView.class)
                .findViewById(R.id.list_home_srl_ivShuffle));
        long[] ids = Screens.nextPlayCommand().getLongArrayExtra("ids");
        String artist = DataHolderNew.listMusicById.get(ids[0]).getArtist();
        // Shuffle on the Artists page plays one artist: the number of ids must equal the song
        // count of the first id's artist.
        assertEquals(DataHolderNew.listMusicByArtist.get(artist).size(), ids.length);
    }

    @Test
    public void historyTabPlaysDeletesAndClears() throws Exception {
        // Alpha and Charlie are written to the history directly through the DAO, with their ids as
        // text and distinct third values of 1000 and 1001.
        long[] played = {DataHolderNew.listMusicAllSorted.get(0).getId(), DataHolderNew.listMusicAllSorted.get(2).getId()};
        for (int i = 0; i < played.length; i++) {
            app.database.historyDao().insert(new HistoryItem(played[i] + "", 0, 1000 + i,
                    DataHolderNew.listMusicById.get(played[i]).getData(), ""));
        }
        RecyclerView history = tab(4, HistoryPageView.class);
        Launcher.runUntil(() -> history.getAdapter().getItemCount() == 2);
        // Tapping the second row plays both history entries, starting at index 1.
        Screens.row(history, 1).performClick();
        Intent play = Screens.nextPlayCommand();
        assertEquals(2, play.getLongArrayExtra("ids").length);
        assertEquals(1, play.getIntExtra("index", -1));

        Screens.row(history, 0).findViewById(R.id.row_normal_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_history_delete);
        // Both the adapter and the table have to drop to one entry before the test goes on.
        Launcher.runUntil(() -> history.getAdapter().getItemCount() == 1 && app.database.historyDao().getAll().length == 1);

        Screens.row(history, 0).findViewById(R.id.row_normal_item_ivMore).performClick();
        tapInPopup(R.id.view_popup_window_history_delete_all);
        // Delete all asks for confirmation; the wait then requires an empty list and an empty
        // table.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.runUntil(() -> history.getAdapter().getItemCount() == 0 && app.database.historyDao().getAll().length == 0);
    }
}
