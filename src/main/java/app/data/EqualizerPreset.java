package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * An equalizer preset: a name and seven band levels in dB, from -10 to +10. The rows are kept in
 * one shared list, and Setting.eqPreset holds an index into that list.
 */
@Entity(tableName = "equalizer_preset")
public class EqualizerPreset {

    /**
     * The static fields are marked Ignore so that Room maps none of them to columns.
     */
    @Ignore
    private static PresetDao presetDao;
    @Ignore
    private static boolean loaded = false;
    @Ignore
    private static final ArrayList<EqualizerPreset> presets = new ArrayList<>();

    /**
     * This is set only on listed rows. save needs it, so a preset built with the constructor can
     * be saved only after it is listed.
     */
    @Ignore
    public PresetDao dao;

    /**
     * An id of 0 makes the insert let SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id = 0;

    @ColumnInfo(name = "name")
    public String name = "";

    @ColumnInfo(name = "level60")
    public float level60;

    @ColumnInfo(name = "level150")
    public float level150;

    @ColumnInfo(name = "level400")
    public float level400;

    @ColumnInfo(name = "level1k")
    public float level1k;

    @ColumnInfo(name = "level3k")
    public float level3k;

    @ColumnInfo(name = "level8k")
    public float level8k;

    @ColumnInfo(name = "level16k")
    public float level16k;

    public EqualizerPreset() {
    }

    @Ignore
    public EqualizerPreset(String name, float level60, float level150, float level400, float level1k,
                           float level3k, float level8k, float level16k) {
        this.name = name;
        this.level60 = level60;
        this.level150 = level150;
        this.level400 = level400;
        this.level1k = level1k;
        this.level3k = level3k;
        this.level8k = level8k;
        this.level16k = level16k;
    }

    public static void setDao(PresetDao dao) {
        presetDao = dao;
    }

    /**
     * The first call loads the rows, through dao or the one given to setDao; later calls return
     * the same list. An empty table is first filled with the built-in presets, which get ids 1 to
     * 16.
     */
    public static synchronized List<EqualizerPreset> getPresets(PresetDao dao) {
        if (!loaded) {
            PresetDao source = dao != null ? dao : presetDao;
            // With no DAO at all, nothing loads and an empty list is returned; the next call tries
            // again.
            if (source != null) {
                presetDao = source;
                EqualizerPreset[] rows = source.getAll();
                if (rows.length == 0) {
                    for (EqualizerPreset preset : builtInPresets()) {
                        // The ids are set on the built-in objects, but the list is then refilled
                        // from a fresh read, so every listed row comes from the table in id order.
                        preset.id = source.insert(preset);
                    }
                    rows = source.getAll();
                }
                for (EqualizerPreset row : rows) {
                    row.dao = source;
                    presets.add(row);
                }
                loaded = true;
            }
        }
        // Callers share this static list, so rows that find appends later appear here as well.
        return presets;
    }

    /**
     * Returns the listed preset with this id, or reads it from dao and appends it to the list;
     * null when no row has the id.
     */
    public static synchronized EqualizerPreset find(PresetDao dao, long id) {
        for (EqualizerPreset preset : getPresets(dao)) {
            if (preset.id == id) {
                return preset;
            }
        }
        // An id that is not listed needs dao, or a DAO kept from setDao or from an earlier load.
        PresetDao source = dao != null ? dao : presetDao;
        EqualizerPreset preset = source.getById(id);
        if (preset != null) {
            preset.dao = source;
            presets.add(preset);
        }
        return preset;
    }

    private static EqualizerPreset[] builtInPresets() {
        return new EqualizerPreset[]{
                new EqualizerPreset("Normal", 0, 0, 0, 0, 0, 0, 0),
                new EqualizerPreset("Bass", 6, 5, 3, 0, 0, 0, 0),
                new EqualizerPreset("Bass Boost", 9, 7, 4, 1, 0, 0, 0),
                new EqualizerPreset("Bass Treble", 6, 4, 0, -2, 0, 4, 6),
                new EqualizerPreset("Treble", 0, 0, 0, 1, 3, 5, 7),
                new EqualizerPreset("Classical", 4, 3, 2, 0, -1, 2, 4),
                new EqualizerPreset("Dance", 6, 4, 1, 0, 2, 4, 3),
                new EqualizerPreset("Rock", 5, 3, -1, -2, 1, 3, 5),
                new EqualizerPreset("Techno", 5, 4, 0, -2, 0, 4, 5),
                new EqualizerPreset("Speaker", 3, 2, 1, 2, 3, 2, 0),
                new EqualizerPreset("Live", -2, 0, 2, 3, 3, 2, 1),
                new EqualizerPreset("Middle", -2, -1, 2, 4, 3, 0, -2),
                new EqualizerPreset("Pop", -1, 1, 3, 4, 2, 0, -1),
                new EqualizerPreset("Jazz", 3, 2, 1, 2, -1, 1, 3),
                new EqualizerPreset("Vocal", -2, -1, 1, 4, 4, 2, 0),
                new EqualizerPreset("Soft", 2, 1, 0, -1, 0, 2, 3)
        };
    }

    /**
     * Updates the row of a listed preset.
     */
    public void save() {
        // Writes every column to the row with this id; dao must be set.
        dao.update(this);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
