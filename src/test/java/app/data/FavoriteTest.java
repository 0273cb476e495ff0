/*
 * Checks favourites on a started app. The song favourites playlist (id 1) gets a song and loses it
 * again, and the stored favourite ids are watched through the DAO. The playlists with ids -1, -2
 * and -3 each take a name or a path as an extra item and then drop it.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.media.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Searches the playlists that loadAllPlaylists returns for the app's DAO and returns the one
     * with the given id, or null when none has it.
     */
    private static Playlist byId(App app, long id) {
        for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), app)) {
            if (playlist.getId() == id) {
                return playlist;
            }
        }
        return null;
    }

    @Test
    public void aSongAnArtistAnAlbumAndAFolderAreMarkedAndUnmarked() throws Exception {
        // the first run has made the favourite playlists: songs in id 1, and artists, albums
        // and folders in the files of ids -1, -2 and -3
        final App app = DataTestSupport.startApp();

        Playlist songs = byId(app, 1);
        songs.addSong(21L);
        // The stored favourite ids are not checked at once but polled until they read "21", since
        // the test waits for the write to reach the DAO.
        DataTestSupport.await(() -> "21".equals(app.database.playlistDao().getFavoriteIds()));
        songs.removeSong(21L);
        // The in-memory song array is already empty right after removeSong, while the stored ids
        // are still polled until they clear.
        assertArrayEquals(new long[0], songs.getSongIdArray());
        DataTestSupport.await(() -> "".equals(app.database.playlistDao().getFavoriteIds()));

        // Each pair holds a favourites playlist id and the item marked in it: an artist name, an
        // album name and a folder path, matching the ids named in the comment above.
        String[][] marks = {{"-1", "Ann"}, {"-2", "First"}, {"-3", "/storage/Music/Rock"}};
        for (String[] mark : marks) {
            Playlist favourites = byId(app, Long.parseLong(mark[0]));
            favourites.addExtItem(app, mark[1]);
            assertTrue(mark[1], favourites.hasExtItem(app, mark[1]));
            favourites.removeExtItem(app, mark[1]);
            assertFalse(mark[1], favourites.hasExtItem(app, mark[1]));
        }
    }
}
