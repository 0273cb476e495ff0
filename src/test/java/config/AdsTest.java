/*
 * Checks the app's own popup that stands between the main screen and the next screen. Each test
 * starts a returning user on the main screen, with a config both served by a MockWebServer and
 * written to the cache. The first test follows a tap on an album, with no ad fill, through
 * MoreAppsActivity, its store link, its close and the album list that then opens; a second tap
 * within the config's interval opens the list at once. The second test shows handlePopupBack
 * refusing before the config's start time and for a premium user.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.Settings;
import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.ads.MoreAppsActivity;
import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;
import ui.home.AlbumsPageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * As a rule the server is started before each test and shut down after it; its URL goes into
     * the config the app reads.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void withNoFillTheHousePopupComesBeforeTheScreenAndItsTapOpensTheStore() throws Exception {
        ActivityController<MainActivityNew> main = start(PromoTestSupport.config(server));
        RecyclerView albums = albumsPage(main.get());

        // The tap on the first album starts MoreAppsActivity for a result with request code 2211,
        // instead of starting ListMusicActivity straight away.
        albums.getChildAt(0).performClick();
        ShadowActivity.IntentForResult popupIntent = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(MoreAppsActivity.class.getName(), popupIntent.intent.getComponent().getClassName());
        assertEquals(2211, popupIntent.requestCode);
        // The main screen is paused before the popup starts and stopped after, the order used when
        // one activity covers another.
        main.pause();
        ActivityController<Activity> popup = Launcher.start(popupIntent.intent);
        main.stop();
        ImageView image = popup.get().findViewById(R.id.imgPopup);
        // The popup's image is fetched from the test server, so the looper runs until the
        // ImageView holds a drawable before it is tapped.
        Launcher.runUntil(() -> image.getDrawable() != null);
        image.performClick();
        Intent store = shadowOf(popup.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data is the promoted app's url_store from the config.
        assertEquals(PromoTestSupport.PROMO_STORE, store.getDataString());

        // closed: the screen that the popup stood before opens
        popup.get().findViewById(R.id.btnClose).performClick();
        // The popup's result goes back to the main screen, which then starts the album list it had
        // held back.
        Launcher.returnResult(popup, main);
        Intent album = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ListMusicActivity.class.getName(), album.getComponent().getClassName());

        // within the config's interval the next screen opens at once
        albums.getChildAt(0).performClick();
        assertEquals(ListMusicActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPopupUntilTheConfigsStartTimeOrForAPaidUser() throws Exception {
        JSONObject config = PromoTestSupport.config(server);
        // A time_start_show_popup of 60 keeps handlePopupBack returning false right after launch.
        config.getJSONObject("config_ads").put("time_start_show_popup", 60);
        ActivityController<MainActivityNew> main = start(config);
        Intent screen = new Intent(main.get(), ListMusicActivity.class);
        assertFalse(main.get().handlePopupBack(screen));

        // The recorded start time is moved 61000 ms into the past, just beyond the 60 s start, so
        // from here only the purchase can block the popup.
        Settings.getInstance().put("pref_key_time_start_app", System.currentTimeMillis() - 61000);
        Settings.getInstance().setPurchase("upgrade_premium", true);
        assertFalse(main.get().handlePopupBack(screen));
        Settings.getInstance().setPurchase("upgrade_premium", false);
        // With the purchase cleared, the same call returns true and starts MoreAppsActivity.
        assertTrue(main.get().handlePopupBack(screen));
        assertEquals(MoreAppsActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A returning user's start to the main screen, with the config served and cached. */
    private ActivityController<MainActivityNew> start(JSONObject config) throws Exception {
        // list_popup_home_music is removed before the config is served and cached, so neither copy
        // has it.
        config.remove("list_popup_home_music");
        // The served body and the cached file hold the same JSON, so the app sees one config
        // whichever it reads first.
        PromoTestSupport.served = config.toString();
        PromoTestSupport.cacheConfig(config.toString());
        PromoTestSupport.newProcess(server);
        PromoTestSupport.returningUser();
        return Launcher.toMainScreen();
    }

    /** The user taps the Albums tab: its list of albums. */
    private static RecyclerView albumsPage(MainActivityNew main) throws Exception {
        // The tabs are tried in turn, each followed by 500 ms of looper time, until one shows an
        // AlbumsPageView on screen.
        TabLayout tabs = main.findViewById(R.id.fragment_home_tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            Launcher.run(500);
            AlbumsPageView page = Launcher.find(main.getWindow().getDecorView(), AlbumsPageView.class);
            if (page != null && page.isShown()) {
                RecyclerView list = page.findViewById(R.id.list_home_srl_rcView);
                // The looper runs until at least one row is laid out, since the test taps child 0.
                Launcher.runUntil(() -> list.getChildCount() > 0);
                return list;
            }
        }
        // Reached only when no tab showed the albums page.
        throw new AssertionError("no Albums tab");
    }
}
