/*
 * Checks the promoted app from the served config in two places: the MoreAppActivity popup that the
 * main screen starts after launch, and the More apps row in the side drawer. Both tests start a
 * returning user with the config served and cached. They then follow the started intents through
 * Robolectric's shadow activity to the store link or to the promoted app's page.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolor.base.activity.MoreAppActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void afterTheSplashAPromotedAppPopsUpAndItsButtonOpensTheStore() throws Exception {
        MainActivityNew main = start();
        // The looper runs 2000 ms past the main screen so that the popup after the splash has been
        // started before the intents are searched.
        Launcher.run(2000);
        Intent popup = started(main, MoreAppActivity.class);
        ActivityController<Activity> promo = Launcher.start(popup);
        // The title shown is the config's title field for the promoted app.
        assertEquals("Promo Game", ((TextView) promo.get().findViewById(R.id.title)).getText().toString());

        promo.get().findViewById(R.id.btn_install).performClick();
        Intent store = shadowOf(promo.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install button opens a market link built from the package name, not the url_store
        // field, and finishes the popup.
        assertEquals("market://details?id=" + PromoTestSupport.PROMO_PACKAGE, store.getDataString());
        assertTrue(promo.get().isFinishing());
    }

    @Test
    public void theDrawersMoreAppsRowOpensThePromotedApp() throws Exception {
        MainActivityNew main = start();
        main.toggleDrawer();
        Launcher.run(500);
        ViewGroup rows = main.findViewById(R.id.view_slide_menu_llMoreApps);
        // The config lists one promoted app, so the drawer's row list holds exactly one child.
        assertEquals(1, rows.getChildCount());
        assertEquals("Promo Game", ((TextView) rows.findViewById(R.id.more_app_item_tvLabel)).getText().toString());

        rows.findViewById(R.id.more_app_item_all).performClick();
        Intent page = started(main, MoreAppActivity.class);
        // The page receives the app as the serializable extra "more_app", whose package name must
        // be the config's.
        assertEquals(PromoTestSupport.PROMO_PACKAGE,
                ((com.alnolor.base.model.BaseConfig.more_apps) page.getSerializableExtra("more_app")).getPackagename());
    }

    /** A returning user's start to the main screen, with the config served and cached. */
    private MainActivityNew start() throws Exception {
        // served is set before newProcess, and the dispatcher reads it on every request, so the
        // config host answers with this config.
        PromoTestSupport.served = PromoTestSupport.config(server).toString();
        PromoTestSupport.cacheConfig(PromoTestSupport.served);
        PromoTestSupport.newProcess(server);
        PromoTestSupport.returningUser();
        return Launcher.toMainScreen().get();
    }

    /** The next screen of that class that the activity has started. */
    static Intent started(Activity activity, Class<?> type) {
        // Takes started intents off the shadow's queue one by one. Intents with no component, such
        // as a store link, and those for other screens are used up and skipped; when the queue
        // runs out, an AssertionError names the class.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }
}
