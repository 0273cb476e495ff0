/*
 * Tests how the remote config is fetched and kept, against a MockWebServer that the JUnit rule
 * starts and shuts down around each test. PromoTestSupport.served sets the body that the config
 * host answers with, and newProcess(server) starts the app against that server. The first test
 * waits until the served text is cached in txt/base.txt, the listed images are saved under source/
 * and the country is set, then checks the parsed values and the request paths. The second checks
 * that a missing or non-config answer leaves the bundled config or the cached one, and load turns
 * the listener-based loadNewConfig into a blocking call.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.BaseConfigListener;
import com.alnolor.base.model.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.data.DataTestSupport;
import okhttp3.mockwebserver.MockWebServer;
import util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Path of the app's files directory, the prefix of the txt/ cache and source/ image paths
     * checked below.
     */
    private final String files = RuntimeEnvironment.getApplication().getFilesDir().getPath();

    @Test
    public void atStartTheConfigComesFromItsHostIsCachedAndItsImagesAndCountryAreFetched() throws Exception {
        // the images are those that the new config lists
        String served = PromoTestSupport.config(server)
                .put("update", new JSONObject().put("status", 1).put("version", "7"))
                .put("data_music_source", new JSONObject()
                        .put("thumbnail_cover", new JSONArray().put(server.url("/covers/gone.webp").toString())
                                .put(server.url("/covers/cover_9.jpg").toString()))
                        .put("bg_themes", new JSONArray().put(new JSONObject().put("big", server.url("/bg/bg_9.jpg").toString()))))
                .toString();
        // Set before newProcess, because the fetch the first test waits on comes from the process
        // start.
        PromoTestSupport.served = served;

        PromoTestSupport.newProcess(server);
        // Each image is compared by length with PromoTestSupport.PNG, so an error body or a
        // partial download does not satisfy the wait.
        DataTestSupport.await(() -> served.equals(FileUtils.readFile(new File(files + "/txt/base.txt")))
                && new File(files + "/source/thumbnail/cover_9.jpg").length() == PromoTestSupport.PNG.length
                && new File(files + "/source/bg/bg_9.jpg").length() == PromoTestSupport.PNG.length
                && "vn".equals(Settings.getInstance().countryIpInfo()));
        // the server's error page is not kept as an image
        assertTrue(!new File(files + "/source/thumbnail/gone.webp").exists());
        // Values read back from the parsed config show the served JSON was applied, not only
        // cached.
        assertEquals("7", BaseConfig.getInstance().getUpdate().getVersion());
        assertEquals("Promo Game", BaseConfig.getInstance().getMore_apps().get(0).getTitle());
        String paths = "";
        // The count is read first because takeRequest waits for a request when none is queued;
        // with 4 requests recorded, exactly 4 are taken and the loop ends.
        for (int i = server.getRequestCount(); i > 0; i--) {
            paths += server.takeRequest().getPath() + " ";
        }
        // The joined paths are the failure message, so a failing check shows every path that was
        // requested.
        assertTrue(paths, paths.contains("/android/apps/control-new.php?code=57793&date_install=")
                && paths.contains("packageName=" + RuntimeEnvironment.getApplication().getPackageName())
                && paths.contains("&version=1.0&"));
    }

    @Test
    public void aFailingServerLeavesTheCacheOrTheBundledConfig() throws Exception {
        // With no served body the test expects the config load to fail.
        PromoTestSupport.served = null;
        PromoTestSupport.newProcess(server);

        // no cache: the bundled config
        assertEquals(Boolean.FALSE, load(false));
        // A failed load writes no cache file.
        assertTrue(!new File(files + "/txt/base.txt").exists());
        // The empty Huawei banner key is what the test expects of the bundled config.
        assertEquals("", BaseConfig.getInstance().getKey().getHuawei().getBanner());

        // a cache: kept when the server answers what is not a config
        PromoTestSupport.served = "<html>maintenance</html>";
        // The cache is written before the load, so after the maintenance page fails to parse,
        // version 5 must come from it.
        PromoTestSupport.cacheConfig("{\"update\":{\"version\":\"5\"}}");
        assertEquals(Boolean.FALSE, load(false));
        assertEquals("5", BaseConfig.getInstance().getUpdate().getVersion());
    }

    /** Loads the config as the app does; true on success, false on failure. */
    private static Boolean load(boolean downloadResource) throws Exception {
        // The one-element array lets the anonymous listener store its answer, and the latch of one
        // is released by whichever callback runs.
        final Boolean[] result = new Boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        BaseConfig.getInstance().loadNewConfig(new BaseConfigListener() {
            @Override
            public void onSuccess() {
                result[0] = true;
                done.countDown();
            }

            @Override
            public void onFailed() {
                result[0] = false;
                done.countDown();
            }
        }, downloadResource);
        // Fails if neither callback comes within ten seconds, so result[0] is set whenever the
        // method returns.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
