/*
 * Declares Room access to the `playlist` table. It covers listing all rows, an insert that
 * replaces on a duplicate id, and delete and update by primary key, with update aborting on
 * conflict. It also covers lookup by id and the raw `list` string of playlist 1.
 */
package app.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface PlaylistDao {
    @Query("SELECT * FROM playlist")
    Playlist[] getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Playlist favorite);

    @Delete
    void delete(Playlist favorite);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(Playlist favorite);

    @Query("SELECT * FROM playlist WHERE id = :playlistId")
    Playlist[] getPlaylistsById(long playlistId);

    @Query("SELECT list FROM playlist WHERE id = 1")
    String getFavoriteIds();
}
