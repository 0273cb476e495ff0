package config;

import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Base64;

import app.ads.Ads;
import app.billing.BillingManager;
import common.PlayerSettings;
import launch.Launcher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import util.FileUtils;

/**
 * What the config, ads, promo and purchase tests share: a new process whose singletons read this
 * test's app, the web server that stands for the config host, and the config it serves.
 */
final class PromoTestSupport {
    static final String PROMO_PACKAGE = "com.example.promo";
    static final String PROMO_STORE = "https://play.google.com/store/apps/details?id=" + PROMO_PACKAGE;
    /** A 1x1 PNG, the promoted app's images. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** What the config host answers; null for a server error. */
    static volatile String served = "";

    private PromoTestSupport() {
    }

    /**
     * Robolectric keeps static fields from test to test: the singletons that App.onCreate found
     * made on an earlier test's storage are dropped, and App.onCreate runs again, as in a new
     * process (after the settings are reset, so that its threads find them made), with the
     * config and lookup hosts on the test's server when there is one.
     */
    static void newProcess(MockWebServer server) throws Exception {
        Launcher.newProcess();
        Launcher.setStatic(PlayerSettings.class, "instance", null);
        Launcher.setStatic(BaseConfig.class, "instance", null);
        Launcher.setStatic(BillingManager.class, "instance", null);
        Launcher.setStatic(Ads.class, "instance", null);
        if (server != null) {
            serve(server);
        }
        Launcher.app().onCreate();
    }

    /**
     * The test's server (a rule, so that it stops with the test) answers as the config host, the
     * country lookup and the image and APK hosts; the config and lookup hosts are pointed at it.
     */
    private static void serve(MockWebServer server) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/android/apps/control-new.php")) {
                    return served == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(served);
                } else if (path.equals("/json")) {
                    return new MockResponse().setBody("{\"ip\":\"10.0.0.1\",\"country\":\"VN\"}");
                } else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".apk")) {
                    return new MockResponse().setBody(new Buffer().write(PNG));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        String host = "http://" + server.getHostName() + ":" + server.getPort();
        Settings.getInstance().put("pref_key_config_host", host);
        Settings.getInstance().put("pref_key_ip_info_host", host);
    }

    /**
     * A config with no waits, ads shown everywhere, and one promoted app whose images are on the
     * server.
     */
    static JSONObject config(MockWebServer server) throws Exception {
        JSONObject app = new JSONObject().put("title", "Promo Game").put("description", "A promoted game")
                .put("packagename", PROMO_PACKAGE).put("url_store", PROMO_STORE).put("button_name", "Install")
                .put("icon", server.url("/icon.png").toString()).put("banner", server.url("/banner.png").toString())
                .put("thumbai", server.url("/thumb.png").toString()).put("popup", server.url("/popup.png").toString());
        return new JSONObject()
                .put("config_ads", new JSONObject().put("ads_network", "admob").put("time_start_show_popup", 0).put("offset_time_show_popup", 150)
                        .put("admob", new JSONObject().put("show_banner", 1).put("show_popup", 1))
                        .put("show_ads_country", new JSONArray().put("all")))
                .put("thumnail_config", new JSONObject().put("random_show_thumbai_hdv", 100)
                        .put("random_show_popup_hdv", 100).put("offset_show_popup_home_music", 20))
                .put("more_apps_popup", new JSONArray().put(app))
                .put("list_popup_home_music", new JSONArray().put(app));
    }

    /** The config cache, as BaseConfig.loadNewConfig leaves it, read at the next getInstance. */
    static void cacheConfig(String json) throws Exception {
        FileUtils.writeFile(new File(RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/txt/base.txt"), json);
        Launcher.setStatic(BaseConfig.class, "instance", null);
    }

    /** A user past the first run, who has seen the tutorials. */
    static void returningUser() {
        Settings.getInstance().checkFirstShowPolicy();
        for (String key : new String[]{"fragment_home_menu", "fragment_home_sort", "fragment_home_search"}) {
            PlayerSettings.getInstance().setTutorialShown(key);
        }
    }
}
