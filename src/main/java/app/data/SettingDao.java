/*
 * Declares access to the one settings row: an insert that replaces any row with the same key, an
 * update that aborts on conflict, and a read of id 1.
 */
package app.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface SettingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertSetting(Setting setting);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateSetting(Setting setting);

    @Query("SELECT * FROM setting WHERE id = 1")
    Setting getSetting();
}
