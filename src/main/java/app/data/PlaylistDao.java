package app.data;

/**
 * Storage for Playlist rows, including the special ids -1, -2 and -3.
 */
public interface PlaylistDao {
    Playlist[] getAll();

    long insert(Playlist favorite);

    void delete(Playlist favorite);

    void update(Playlist favorite);

    /**
     * Used to check whether a special playlist row exists; the result may be empty or null.
     */
    Playlist[] getPlaylistsById(long playlistId);

    String getTableName();
}
