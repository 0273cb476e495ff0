/*
 * Declares Room access to the `history` table: rows newest-first by time, clearing all rows,
 * insert that replaces on conflict, and delete by primary key.
 */
package app.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface HistoryDao {
    @Query("SELECT * FROM history ORDER BY time DESC")
    HistoryItem[] getAll();

    @Query("DELETE FROM history")
    void clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(HistoryItem item);

    @Delete
    void delete(HistoryItem item);
}
