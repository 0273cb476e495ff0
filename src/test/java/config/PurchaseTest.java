/*
 * Checks the premium purchase with the billing client from both sides. The first test goes from
 * the drawer's upgrade row to InAppBillingActivity and taps upgrade with no purchase recorded. The
 * second records a purchase before launch, then expects no promo popup, a refusing
 * handlePopupBack, and a restart dialog whose confirm relaunches the main screen in a cleared
 * task.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alnolor.base.activity.MoreAppActivity;
import com.alnolor.base.model.Settings;
import com.android.billingclient.api.BillingClient;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void thePurchaseFlowEndsUnpaidAndNothingChanges() throws Exception {
        MainActivityNew main = start();
        main.toggleDrawer();
        Launcher.run(500);
        // The upgrade row starts InAppBillingActivity; started() finds its intent among those the
        // main screen has started, and Launcher.start brings it up.
        main.findViewById(R.id.view_slide_menu_upgrade).performClick();
        ActivityController<InAppBillingActivity> billing =
                Launcher.start(PromoTest.started(main, InAppBillingActivity.class));

        billing.get().findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        // With no purchase recorded, the tap leaves no dialog, no toast, the screen still open,
        // the premium flag unset and the drawer's upgrade row still visible.
        Launcher.run(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(billing.get().isFinishing());
        assertFalse(Settings.getInstance().isPurChase("upgrade_premium"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_slide_menu_upgrade).getVisibility());
    }

    @Test
    public void afterAPurchaseTheRestartDialogAndNoAdsOrPromoPopup() throws Exception {
        // The purchase is recorded before start() builds the new process, so that the check just
        // after launch already finds it.
        BillingClient.recordPurchaseForTest(Launcher.app(), "upgrade_premium");
        MainActivityNew main = start();
        Launcher.run(2000);
        assertTrue(Settings.getInstance().isPurChase("upgrade_premium"));
        // Every started intent is drained, and none may be MoreAppActivity, so a paid user gets no
        // promo popup in the 2000 ms after launch.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(intent.toString(), MoreAppActivity.class.getName().equals(intent.getComponent().getClassName()));
        }
        // handlePopupBack refuses for the paid user as well.
        assertFalse(main.handlePopupBack(new Intent(main, ListMusicActivity.class)));

        ActivityController<InAppBillingActivity> billing = Launcher.start(new Intent(main, InAppBillingActivity.class));
        billing.get().findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        Launcher.run(0);
        // After the tap, the latest dialog must be the restart dialog, showing the
        // in_app_billing_reset_app_msg text.
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertEquals(billing.get().getString(R.string.in_app_billing_reset_app_msg), shadowOf(restart).getMessage().toString());
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(0);
        Intent restarted = shadowOf(billing.get()).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), restarted.getComponent().getClassName());
        // The relaunch must carry FLAG_ACTIVITY_CLEAR_TASK, tested as a bit in the intent's flags.
        assertTrue((restarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** A returning user's start to the main screen, with the config served and cached. */
    private MainActivityNew start() throws Exception {
        PromoTestSupport.served = PromoTestSupport.config(server).toString();
        PromoTestSupport.cacheConfig(PromoTestSupport.served);
        PromoTestSupport.newProcess(server);
        PromoTestSupport.returningUser();
        return Launcher.toMainScreen().get();
    }
}
