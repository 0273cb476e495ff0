package app.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface PresetDao {
    /**
     * Rows come back in id order, so the built-in presets come first.
     */
    @Query("SELECT * FROM equalizer_preset ORDER BY id")
    EqualizerPreset[] getAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM equalizer_preset WHERE id = :presetId")
    EqualizerPreset getById(long presetId);

    /**
     * An id of 0 gets a new row; an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EqualizerPreset preset);

    /**
     * The row is matched by id. When no row has the id, nothing changes.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(EqualizerPreset preset);

    @Delete
    void delete(EqualizerPreset preset);
}
