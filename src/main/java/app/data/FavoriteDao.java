package app.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface FavoriteDao {
    /**
     * Replaces the row of a song that already has one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(FavoriteEntity favoriteEntity);

    /**
     * The query has no ORDER BY, so the row order is not defined.
     */
    @Query("SELECT * FROM favorite")
    FavoriteEntity[] getAll();
}
