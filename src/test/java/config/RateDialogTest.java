/*
 * Tests the rate dialog that a returning user sees once an hour has passed since the stored rate
 * timestamp. startAnHourAfterInstall backdates that timestamp in the app_settings preferences,
 * starts a new process as a returning user and runs the looper until the first step's star layout
 * is showing. tapStar touches that layout at a star's centre, and the submit button then takes one
 * of two paths: the star the first test picks opens the store and keeps the dialog away, while the
 * second test's pick closes it and shows a second step whose OK button starts a mail intent.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvodex.media.activity.MainActivityNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.popup.AppSettings;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void fiveStarsOpenTheStoreAndTheDialogDoesNotComeBack() throws Exception {
        ActivityController<MainActivityNew> main = startAnHourAfterInstall();
        Dialog rate = ShadowDialog.getLatestDialog();
        // tapStar sends the touch to the star layout rather than clicking the star view, so the
        // pick comes from the layout's handling of the touch position.
        tapStar(rate, R.id.dialog_rate_step1_iv4);
        rate.findViewById(R.id.dialog_rate_step1_tvSubmit).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        // The store is reached through a market: URI built from the app's own package name.
        assertEquals("market://details?id=" + main.get().getPackageName(), store.getDataString());

        // rated: not on the next resume, nor after a restart
        ShadowDialog.reset();
        // The first pause and resume checks the state held in memory; load() rereads AppSettings
        // from storage as a restart would, so the second resume checks the saved rated state, and
        // reset() before them means a null latest dialog shows that none was shown.
        main.pause().resume();
        AppSettings.getInstance().load();
        main.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fewerStarsLeadToTheSecondStepAndItsFeedbackMail() throws Exception {
        ActivityController<MainActivityNew> main = startAnHourAfterInstall();
        Dialog rate = ShadowDialog.getLatestDialog();
        tapStar(rate, R.id.dialog_rate_step1_iv2);
        rate.findViewById(R.id.dialog_rate_step1_tvSubmit).performClick();
        // Submitting this pick shows a new dialog, so the latest dialog is now the second step
        // while the first is no longer showing.
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(rate.isShowing());
        // a mail app to take the feedback
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        // Registering this ResolveInfo makes the package manager resolve the mailto SENDTO intent
        // to an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "Compose";
        shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(mail, info);

        second.findViewById(R.id.dialog_rate_step2_tvOk).performClick();
        Intent feedback = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // The address is read as the first entry of the EXTRA_EMAIL array.
        assertEquals("support@app-help.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** A returning user who installed the app more than an hour ago comes back to the main screen. */
    private static ActivityController<MainActivityNew> startAnHourAfterInstall() throws Exception {
        // 3600000 ms is one hour, and the extra 1000 ms puts the timestamp one second past it, so
        // the hour has already gone by when the app checks.
        Launcher.app().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putLong("pref_key_rate_timestamp", System.currentTimeMillis() - 3600000 - 1000).commit();
        PromoTestSupport.newProcess(null);
        PromoTestSupport.returningUser();
        ActivityController<MainActivityNew> main = Launcher.toMainScreen();
        // The wait also requires the first-step star layout, so a dialog of another kind does not
        // end it.
        Launcher.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rate_step1_cl) != null);
        return main;
    }

    /** The user's finger on a star of the first step. */
    private static void tapStar(Dialog rate, int star) {
        View stars = rate.findViewById(R.id.dialog_rate_step1_cl);
        View target = rate.findViewById(star);
        // The star's x in its parent plus half its width is its centre, e.g. x 100 and width 40
        // give 120; y is a fixed 10 px from the layout's top.
        float x = target.getX() + target.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap without movement, with meta state
        // 0.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
