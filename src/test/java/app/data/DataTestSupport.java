package app.data;

import androidx.room.Room;

import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.AppDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the data tests share: the app, a restart of the process's caches, a reopened database and
 * a wait for the writes that the data classes make in the background.
 */
public final class DataTestSupport {
    private DataTestSupport() {
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * The app of this test with its data caches built on its own database, as after App.onCreate
     * in a new process, once the first run has made the favourite playlists.
     */
    public static App startApp() throws Exception {
        final App app = app();
        final AppDatabase database = app.database;
        // a new process has not loaded its library yet
        setStatic(DataHolderNew.class, "statusLoading", 0);
        ((List<?>) getStatic(DataHolderNew.class, "listeners")).clear();
        // App.onCreate has filled the caches that were empty; those still holding an earlier
        // test's database are built again, as a new process would
        if (getStatic(Setting.class, "settingDao") != database.settingDao()) {
            setStatic(Setting.class, "instance", null);
            Setting.getInstance(database.settingDao());
        }
        if (getStatic(EqualizerPreset.class, "presetDao") != database.presetDao()) {
            setStatic(EqualizerPreset.class, "loaded", false);
            ((List<?>) getStatic(EqualizerPreset.class, "presets")).clear();
            EqualizerPreset.setDao(database.presetDao());
        }
        if (getStatic(FavoriteEntity.class, "favoriteDao") != database.favoriteDao()) {
            setStatic(FavoriteEntity.class, "loaded", false);
            FavoriteEntity.favorites.clear();
            FavoriteEntity.setDao(database.favoriteDao());
        }
        List<?> playlists = (List<?>) getStatic(Playlist.class, "ins");
        if (playlists == null || playlists.isEmpty()
                || ((Playlist) playlists.get(0)).dao != database.playlistDao()) {
            setStatic(Playlist.class, "ins", null);
            Playlist.loadAllPlaylists(database.playlistDao(), app);
        }
        final String dir = app.getFilesDir().getPath() + "/ext/playlist/";
        await(() -> database.playlistDao().getAll().length >= 4 && new File(dir + "-1.txt").exists()
                && new File(dir + "-2.txt").exists() && new File(dir + "-3.txt").exists());
        return app;
    }

    /**
     * A new process starts with empty caches: Robolectric keeps static fields from test to test,
     * so they are cleared here as a restart would clear them.
     */
    public static void restartProcess() throws Exception {
        setStatic(Setting.class, "instance", null);
        setStatic(Setting.class, "settingDao", null);
        setStatic(Playlist.class, "ins", null);
        setStatic(FavoriteEntity.class, "loaded", false);
        FavoriteEntity.favorites.clear();
        setStatic(EqualizerPreset.class, "loaded", false);
        ((List<?>) getStatic(EqualizerPreset.class, "presets")).clear();
    }

    /**
     * The database as App.onCreate builds it, on the same file.
     */
    public static AppDatabase openDatabase() {
        return Room.databaseBuilder(app(), AppDatabase.class, "database").allowMainThreadQueries().build();
    }

    /**
     * Waits up to five seconds for a background write to show.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 5 s");
            }
            Thread.sleep(20);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
