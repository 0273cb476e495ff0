/*
 * Takes one user playlist through its life against the app database. It is inserted and added to
 * the loaded list, then its songs and name change, and each change is polled for in the stored
 * row. After a process restart, a newly opened database must return the same name and songs before
 * the row is deleted.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.model.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Reads the row straight from the DAO, so the checks see what was written rather than the
     * in-memory Playlist; null when the id has no row.
     */
    private static Playlist stored(AppDatabase database, long id) {
        Playlist[] rows = database.playlistDao().getPlaylistsById(id);
        return rows.length == 0 ? null : rows[0];
    }

    @Test
    public void aPlaylistIsCreatedRenamedFilledEmptiedReopenedAndDeleted() throws Exception {
        final App app = DataTestSupport.startApp();
        final AppDatabase database = app.database;

        // created as the new-playlist dialog does it
        final Playlist playlist = new Playlist();
        playlist.setName("Road trip");
        // The id returned by insert is the key that stored() and the lookup after the restart use;
        // the DAO is set on the playlist before any of its own write methods are called.
        playlist.id = database.playlistDao().insert(playlist);
        playlist.dao = database.playlistDao();
        Playlist.loadAllPlaylists(playlist.dao, app).add(playlist);

        playlist.addSongs(new long[]{11L, 12L});
        playlist.addSong(13L);
        // The stored songIds column joins the ids with "¥¥", so after adding 11, 12 and then 13
        // the row reads "11¥¥12¥¥13"; polling waits for the write to land.
        DataTestSupport.await(() -> "11¥¥12¥¥13".equals(stored(database, playlist.id).songIds));

        playlist.setName("Night drive");
        playlist.persistAsync();
        DataTestSupport.await(() -> "Night drive".equals(stored(database, playlist.id).getName()));

        // Removing the middle id leaves the joined string "11¥¥13", ids on either side kept in
        // their order.
        playlist.removeSong(12L);
        DataTestSupport.await(() -> "11¥¥13".equals(stored(database, playlist.id).songIds));
        // an earlier save may still be writing the same row; the closed database would reopen
        DataTestSupport.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith("app.data.Playlist$"))));
        database.close();

        // After restartProcess the playlist is read only from a newly opened AppDatabase, so the
        // assertions prove the data reached storage rather than memory.
        DataTestSupport.restartProcess();
        AppDatabase reopened = DataTestSupport.openDatabase();
        Playlist found = null;
        // If no user playlist has the id, found stays null and the assertions below fail with a
        // NullPointerException.
        for (Playlist p : Playlist.getUserPlaylists(reopened.playlistDao(), app, false)) {
            if (p.getId() == playlist.id) {
                found = p;
            }
        }
        assertEquals("Night drive", found.getName());
        // The stored "11¥¥13" comes back from getSongIdArray as the ids 11 and 13.
        assertArrayEquals(new long[]{11L, 13L}, found.getSongIdArray());

        reopened.playlistDao().delete(found);
        // An empty result from getPlaylistsById shows the row itself is gone, not just emptied.
        assertEquals(0, reopened.playlistDao().getPlaylistsById(playlist.id).length);
        reopened.close();
    }
}
