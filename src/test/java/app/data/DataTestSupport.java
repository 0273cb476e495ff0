package app.data;

import androidx.room.Room;

import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.AppDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import launch.Launcher;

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
        Launcher.setStatic(DataHolderNew.class, "statusLoading", 0);
        ((List<?>) Launcher.getStatic(DataHolderNew.class, "listeners")).clear();
        // App.onCreate has filled the caches that were empty; those still holding an earlier
        // test's database are built again, as a new process would
        if (Launcher.getStatic(Setting.class, "settingDao") != database.settingDao()) {
            Launcher.setStatic(Setting.class, "instance", null);
            Setting.getInstance(database.settingDao());
        }
        if (Launcher.getStatic(EqualizerPreset.class, "presetDao") != database.presetDao()) {
            Launcher.setStatic(EqualizerPreset.class, "loaded", false);
            ((List<?>) Launcher.getStatic(EqualizerPreset.class, "presets")).clear();
            EqualizerPreset.setDao(database.presetDao());
        }
        if (Launcher.getStatic(FavoriteEntity.class, "favoriteDao") != database.favoriteDao()) {
            Launcher.setStatic(FavoriteEntity.class, "loaded", false);
            FavoriteEntity.favorites.clear();
            FavoriteEntity.setDao(database.favoriteDao());
        }
        List<?> playlists = (List<?>) Launcher.getStatic(Playlist.class, "ins");
        if (playlists == null || playlists.isEmpty()
                || ((Playlist) playlists.get(0)).dao != database.playlistDao()) {
            Launcher.setStatic(Playlist.class, "ins", null);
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
        Launcher.setStatic(Setting.class, "instance", null);
        Launcher.setStatic(Setting.class, "settingDao", null);
        Launcher.setStatic(Playlist.class, "ins", null);
        Launcher.setStatic(FavoriteEntity.class, "loaded", false);
        FavoriteEntity.favorites.clear();
        Launcher.setStatic(EqualizerPreset.class, "loaded", false);
        ((List<?>) Launcher.getStatic(EqualizerPreset.class, "presets")).clear();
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
}
