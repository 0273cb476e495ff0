/*
 * Serves a promo config from a mock web server and starts a returning user on the main screen. It
 * then opens the player and checks the banner slot in three cases: with no ad fill it shows a
 * house image whose click opens the store, a premium user gets an empty slot, and a later load
 * after the purchase is cleared fills the slot again.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnolor.base.ads.Banner;
import com.alnolor.base.model.Settings;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PlayerActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {
    /**
     * As a JUnit rule, the mock server is started before the test and shut down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void thePlayerShowsTheHouseBannerWithNoFillAndNoneForAPaidUser() throws Exception {
        // The config string is stored as the served body and also written to the cache before the
        // new process starts, so the process finds it in both places.
        PromoTestSupport.served = PromoTestSupport.config(server).toString();
        PromoTestSupport.cacheConfig(PromoTestSupport.served);
        PromoTestSupport.newProcess(server);
        PromoTestSupport.returningUser();
        MainActivityNew main = Launcher.toMainScreen().get();
        // the mini player's tap
        Intent open = new Intent(main, PlayerActivity.class);

        ActivityController<PlayerActivity> player = Launcher.start(open);
        final ViewGroup container = player.get().findViewById(R.id.banner_container);
        // This waits until the slot holds exactly one child, an ImageView with a drawable, which
        // is the house banner.
        Launcher.runUntil(() -> container.getChildCount() == 1
                && ((ImageView) container.getChildAt(0)).getDrawable() != null);
        player.get().findViewById(R.id.fragment_player_banner).performClick();
        Intent store = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PromoTestSupport.PROMO_STORE, store.getDataString());
        // The first player is taken through its full teardown before a second one is started from
        // the same intent.
        player.pause().stop().destroy();

        // Marking upgrade_premium as owned must leave the new player's slot with no child even
        // after the run below.
        Settings.getInstance().setPurchase("upgrade_premium", true);
        player = Launcher.start(open);
        Launcher.run(1000);
        final ViewGroup emptied = player.get().findViewById(R.id.banner_container);
        assertEquals(0, emptied.getChildCount());

        // a later load, after the failed ones, shows its ad in the slot
        Settings.getInstance().setPurchase("upgrade_premium", false);
        ((Banner) player.get().findViewById(R.id.fragment_player_banner)).loadAds(null);
        Launcher.runUntil(() -> emptied.getChildCount() == 1);
        // The ad must sit in a slot that is still attached to the window, not in a detached
        // container.
        assertTrue(emptied.isAttachedToWindow());
    }
}
