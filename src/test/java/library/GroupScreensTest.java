/*
 * Drives ListMusicActivity, opened with a "type" and a "name" extra, together with the drawer's
 * folder and artist screens, over the library that Screens.toMainScreen sets up before each test.
 * The tests expect that library to hold Alpha and Bravo on the album First, Charlie alone in a
 * folder ending in Jazz, and the artists Ann, with two songs, and Bob. Each test taps rows, popups
 * and buttons, then reads the intents they start, the play command from Screens.nextPlayCommand
 * and the playlists from Playlist. In those playlists id 1 holds favourite songs, -1 favourite
 * artists and -2 favourite albums.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.app.App;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import app.data.DataTestSupport;
import app.data.Playlist;
import app.popup.AppSettings;
import launch.Launcher;

/**
 * The song list of one group (ListMusicActivity) and the artist, album and folder screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
    /**
     * The main screen, made anew in setUp for every test; the drawer tests click its menu entries
     * and read the intents it starts.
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
     * Builds the intent ListMusicActivity reads. As the tests use it, type 0 takes a playlist id
     * as text, 1 a folder path, 2 an artist name and 3 an album name.
     */
    private static Intent list(int type, String name) {
        return new Intent(Launcher.app(), ListMusicActivity.class).putExtra("type", type).putExtra("name", name);
    }

    /**
     * Calls loadAllPlaylists anew on each use, so each check looks at the playlists after the
     * latest tap. An id with no playlist fails the test with an AssertionError naming it instead
     * of returning null.
     */
    private static Playlist playlist(long id) {
        for (Playlist playlist : Playlist.loadAllPlaylists(null, Launcher.app())) {
            if (playlist.getId() == id) {
                return playlist;
            }
        }
        throw new AssertionError("no playlist " + id);
    }

    @Test
    public void albumListPlaysShufflesAndTogglesTheFavouriteAlbum() throws Exception {
        Activity album = Launcher.start(list(3, "First")).get();
        RecyclerView songs = album.findViewById(R.id.listMusicFile);
        assertEquals("First", ((TextView) album.findViewById(R.id.tvListFolderName)).getText().toString());
        assertEquals(Arrays.asList("Alpha", "Bravo"), Screens.texts(songs, R.id.playlist_local_item_tvTitle));

        // The first tap adds the album name First to favourite albums (-2) and the second removes
        // it. A count of 0 afterwards shows that nothing else was left in that playlist.
        album.findViewById(R.id.fragment_list_music_ivFavorite).performClick();
        assertTrue(playlist(-2).hasExtItem(album, "First"));
        album.findViewById(R.id.fragment_list_music_ivFavorite).performClick();
        assertEquals(0, playlist(-2).getExtItemCount(album));

        // Tapping Bravo, the second row, plays the whole album from there: index 1 into an ids
        // array of length 2.
        Screens.row(songs, 1).performClick();
        Intent play = Screens.nextPlayCommand();
        assertEquals(1, play.getIntExtra("index", -1));
        assertEquals(2, play.getLongArrayExtra("ids").length);
        // Play all starts the same list at index 0, while for shuffle only the number of ids is
        // checked.
        Screens.tap(album.findViewById(R.id.listPlayAllBtn));
        assertEquals(0, Screens.nextPlayCommand().getIntExtra("index", -1));
        Screens.tap(album.findViewById(R.id.fragment_list_music_ivShuffle));
        assertEquals(2, Screens.nextPlayCommand().getLongArrayExtra("ids").length);

        // the mini player opens the player
        album.findViewById(R.id.subPlayerLayout).performClick();
        assertEquals(PlayerActivity.class.getName(), Screens.started(album).getComponent().getClassName());
        // the artist link of a song opens the artist's list
        Screens.row(songs, 0).findViewById(R.id.playlist_local_item_tvArtist).performClick();
        // The artist link starts a type 2 list; opening that intent shows Ann's two songs.
        Intent artist = Screens.started(album);
        assertEquals(2, artist.getIntExtra("type", -1));
        Activity ann = Launcher.start(artist).get();
        assertEquals(2, ((RecyclerView) ann.findViewById(R.id.listMusicFile)).getAdapter().getItemCount());
    }

    @Test
    public void deleteInsideAPlaylistRemovesTheSongFromThePlaylistOnly() throws Exception {
        // The name a type 1 list expects is Charlie's folder, the parent directory of its file.
        String folder = new File(DataHolderNew.listMusicAllSorted.get(2).getData()).getParent();
        Activity jazz = Launcher.start(list(1, folder)).get();
        RecyclerView songs = jazz.findViewById(R.id.listMusicFile);
        assertEquals(Arrays.asList("Charlie"), Screens.texts(songs, R.id.playlist_local_item_tvTitle));
        // The folder list shows art in its header, checked only as a non-null drawable.
        assertNotNull(((ImageView) jazz.findViewById(R.id.fragment_list_music_ivArt)).getDrawable());
        // the song menu's heart puts the song in the favourites
        Screens.row(songs, 0).findViewById(R.id.playlist_local_item_ivMore).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_local_love).performClick();
        AudioData charlie = DataHolderNew.listMusicAllSorted.get(2);
        // Favourite ids are stored as strings, so Charlie's long id is turned into text with + ""
        // before the lookup, and await polls until the write shows up.
        DataTestSupport.await(() -> app.database.playlistDao().getFavoriteIds().contains(charlie.getId() + ""));

        // Type 0 with the name "1" opens playlist 1, the favourites that now hold Charlie.
        Activity favourites = Launcher.start(list(0, "1")).get();
        songs = favourites.findViewById(R.id.listMusicFile);
        assertEquals(Arrays.asList("Charlie"), Screens.texts(songs, R.id.playlist_local_item_tvTitle));
        Screens.row(songs, 0).findViewById(R.id.playlist_local_item_ivMore).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_local_delete).performClick();
        // Runs the tasks waiting on the main looper, so any work the delete posted there is done
        // before the counts are read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, songs.getAdapter().getItemCount());
        // Deleting inside a playlist removes the song from that playlist only: the playlist is
        // empty, yet the file stays on disk and Charlie stays in listMusicById.
        assertEquals(0, playlist(1).getSongIdArray().length);
        assertTrue(new File(charlie.getData()).exists());
        assertTrue(DataHolderNew.listMusicById.containsKey(charlie.getId()));
    }

    @Test
    public void drawerFolderScreenSearchesRefreshesAndOpensFolders() throws Exception {
        main.get().findViewById(R.id.view_slide_menu_folder).performClick();
        Intent intent = Screens.started(main.get());
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        Activity folders = Launcher.start(intent).get();
        RecyclerView list = folders.findViewById(R.id.activity_folder_rcView);
        // runUntil keeps going until the adapter lists both folders, instead of asserting right
        // after the screen starts.
        Launcher.runUntil(() -> list.getAdapter().getItemCount() == 2);

        folders.findViewById(R.id.activity_folder_actionbar_ivSearch).performClick();
        ((EditText) folders.findViewById(R.id.activity_folder_actionbar_etSearch)).setText("jaz");
        Launcher.runUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Jazz", ((TextView) Screens.row(list, 0).findViewById(R.id.list_audio_file_library_item_tvTitle)).getText());
        Screens.row(list, 0).performClick();
        // Tapping a folder opens a type 1 list whose name is the folder's full path, so only its
        // ending is compared.
        Intent open = Screens.started(folders);
        assertEquals(1, open.getIntExtra("type", -1));
        assertTrue(open.getStringExtra("name").endsWith("Jazz"));

        SwipeRefreshLayout refresh = folders.findViewById(R.id.activity_folder_swipeRefresh);
        // The wait ends once the layout no longer reports that it is refreshing.
        Screens.pull(refresh);
        Launcher.runUntil(() -> !refresh.isRefreshing());

        Screens.tap(folders.findViewById(R.id.activity_folder_ivShuffle));
        assertNotNull(Screens.nextPlayCommand());
    }

    @Test
    public void artistScreenSearchesAndShowsFavouritesMode() throws Exception {
        main.get().findViewById(R.id.view_slide_menu_artist).performClick();
        Activity artists = Launcher.start(Screens.started(main.get())).get();
        RecyclerView list = artists.findViewById(R.id.activity_artist_rcView);
        // The list starts with Ann and Bob, and the query "bo" leaves only Bob.
        Launcher.runUntil(() -> list.getAdapter().getItemCount() == 2);
        artists.findViewById(R.id.activity_artist_actionbar_ivSearch).performClick();
        ((EditText) artists.findViewById(R.id.activity_artist_actionbar_etSearch)).setText("bo");
        Launcher.runUntil(() -> list.getAdapter().getItemCount() == 1);
        Screens.row(list, 0).findViewById(R.id.album_item_ivMore).performClick();
        // The love entry of the row's popup adds Bob to favourite artists, playlist -1.
        Screens.popup().findViewById(R.id.view_popup_window_item234_love).performClick();
        assertTrue(playlist(-1).hasExtItem(artists, "Bob"));

        artists.findViewById(R.id.activity_artist_actionbar_ivSearch).performClick();
        artists.findViewById(R.id.activity_artist_actionbar_ivFavorite).performClick();
        Intent favouritesIntent = Screens.started(artists);
        // The favourite icon starts the artist screen again with favoritePlaylist set, and that
        // screen lists only the loved artist.
        assertTrue(favouritesIntent.getBooleanExtra("favoritePlaylist", false));
        Activity favourites = Launcher.start(favouritesIntent).get();
        RecyclerView shown = favourites.findViewById(R.id.activity_artist_rcView);
        Launcher.runUntil(() -> shown.getAdapter().getItemCount() == 1);
        assertEquals("Bob", ((TextView) Screens.row(shown, 0).findViewById(R.id.album_item_tvTitle)).getText());
        Screens.tap(favourites.findViewById(R.id.activity_artist_ivShuffle));
        // Shuffle in favourites mode plays Bob's songs; only the artist of the first id is
        // checked.
        long[] ids = Screens.nextPlayCommand().getLongArrayExtra("ids");
        assertEquals("Bob", DataHolderNew.listMusicById.get(ids[0]).getArtist());
    }
}
