package otherversions;

import android.app.Activity;
import android.content.Intent;

import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.google.gson.Gson;
import com.ixvodex.media.app.App;

import common.media.base.data.model.VideoInfo;
import okhttp3.mockwebserver.MockWebServer;
import org.robolectric.android.controller.ActivityController;
import util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launch.Launcher;

/**
 * What the online-video screens read: the watched-videos file, and the servers that the remote
 * config and the suggestion setting name, pointed at a local server.
 */
final class OnlineVideos {
    private OnlineVideos() {
    }

    /**
     * The app as a new process holds it, with the remote config read afresh: an earlier test's
     * config (house ads, hosts) would otherwise stay.
     */
    static App newProcess() throws Exception {
        return Launcher.newProcess();
    }

    /**
     * Shared by every test in the process; closeScreens empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Starts the screen that the intent names, as Android does.
     */
    static <T extends Activity> T start(Intent intent) throws Exception {
        ActivityController<T> screen = Launcher.start(intent);
        started.add(screen);
        return screen.get();
    }

    /**
     * Ends the started screens as Android does when they are left: a screen left started stays on
     * the event bus in the next test of this process.
     */
    static void closeScreens() {
        for (ActivityController<?> screen : started) {
            // Each screen moves through the lifecycle in Android's order: pause, stop, destroy.
            screen.pause().stop().destroy();
        }
        started.clear();
    }

    static ArrayList<VideoInfo> videos(String... ids) {
        ArrayList<VideoInfo> list = new ArrayList<>();
        for (String id : ids) {
            // Titles are "Title " plus the id, which FloatingQueueTest reads back from the rows.
            list.add(new VideoInfo(id, "Title " + id, "About " + id, "", "1:00"));
        }
        return list;
    }

    /**
     * The watched videos as files/youtube/history.txt holds them.
     */
    static File writeHistory(App app, String... ids) {
        File file = new File(app.getFilesDir(), "youtube/history.txt");
        FileUtils.writeFile(file, "{\"items\":" + new Gson().toJson(videos(ids)) + "}");
        return file;
    }

    /**
     * The remote config as BaseConfig.loadNewConfig saves it, naming the server as its one parse
     * host and the server search option, read afresh; and the suggestion server setting.
     */
    static String useServer(App app, MockWebServer server) throws Exception {
        // The trailing slash is dropped so the host joins with paths that begin with "/".
        String host = server.url("/").toString().replaceAll("/$", "");
        FileUtils.writeFile(new File(app.getFilesDir(), "txt/base.txt"),
                new Gson().toJson(new Config(host)));
        // Reset so that the next read of BaseConfig loads the file just written.
        resetConfig();
        Settings.getInstance().setSuggestHost(host);
        return host;
    }

    /**
     * BaseConfig is read once per process; Robolectric keeps it from test to test.
     */
    static void resetConfig() throws Exception {
        // The static field is cleared by reflection, since it is private to BaseConfig.
        Field field = BaseConfig.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Gson writes these fields under their own names as JSON keys, so renaming one changes the
     * file the app reads.
     */
    static class Config {
        ArrayList<String> list_host;
        int search_option = 2;

        Config(String host) {
            // A list holding exactly one host.
            list_host = new ArrayList<>(Arrays.asList(host));
        }
    }
}
