/*
 * Covers the gradient colour picker. The first test reaches it from the main screen's side menu
 * through theme settings, picks a swatch and confirms. It then checks that the choice is saved,
 * the process exits, and an alarm relaunches the main screen, which (after settings are reloaded)
 * paints its window with that gradient, as does the next theme settings screen. The second test
 * checks how forty-eight swatches map onto four pages of twelve, both when the picker opens and
 * when a swatch is tapped. The helpers that read the restart alarm, find the page in view and
 * catch System.exit are shared with ThemeImageActivityTest.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.ThemeColorActivity;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.ixvodex.media.view.VPFixed;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import app.adapter.ThemePagerAdapter;
import app.popup.AppSettings;
import launch.Launcher;
import ui.home.ThemeSelectView;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorActivityTest {

    @Test
    public void settingsModePickConfirmsSavesAndRestartsIntoTheNewColour() throws Exception {
        ActivityController<MainActivityNew> main = Launcher.toMainScreen();
        main.get().findViewById(R.id.view_slide_menu_theme).performClick();
        ActivityController<ThemeSettingsActivity> settings = Launcher.start(shadowOf(main.get()).getNextStartedActivity());
        settings.get().findViewById(R.id.activity_theme_settings_rlColor).performClick();
        ActivityController<ThemeColorActivity> picker = Launcher.start(shadowOf(settings.get()).getNextStartedActivity());
        ThemeColorActivity screen = picker.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_theme_color_actionbar_ivBack).getVisibility());
        // Opened from settings, the screen shows a back arrow and not its own set button.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_theme_color_tvSet).getVisibility());

        VPFixed pager = screen.findViewById(R.id.activity_theme_color_vp);
        // Passing false jumps straight to the page without a smooth scroll. Page 2 holds colours
        // 24 to 35, so slot 5 there is colour 29.
        pager.setCurrentItem(2, false);
        Launcher.run(0);
        shownPage(pager).findViewById(R.id.view_select_theme_select_5).performClick();
        // The preview shows gradient 29 as soon as the swatch is tapped, before anything is saved.
        assertEquals(R.drawable.background_gradient_29,
                shadowOf(screen.findViewById(R.id.activity_theme_color_bgDemo).getBackground()).getCreatedFromResId());

        screen.findViewById(R.id.activity_theme_color_actionbar_tvSet).performClick();
        // Setting only opens a reload prompt; the colour and background type are stored once the
        // prompt is confirmed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_theme_color_reload).getVisibility());
        screen.findViewById(R.id.activity_theme_color_cvReload).performClick();
        assertEquals(29, AppSettings.getInstance().getThemeColor());
        assertEquals(AppSettings.BackgroundType.COLOR, AppSettings.getInstance().getBackgroundType());
        // The process must end within a second of confirming; exitsAfter catches the exit so the
        // test can carry on.
        assertTrue(exitsAfter(1000));
        Intent relaunch = restartIntent(screen);
        assertEquals(MainActivityNew.class.getName(), relaunch.getComponent().getClassName());

        // The new process reads the stored theme and every screen shows it
        AppSettings.getInstance().load();
        ActivityController<MainActivityNew> restarted = Launcher.start(relaunch);
        // Polls until Launcher reports the relaunched activity as showing its main screen.
        Launcher.runUntil(() -> Launcher.onMainScreen(restarted.get()));
        assertEquals(R.drawable.background_gradient_29,
                shadowOf(shadowOf(restarted.get().getWindow()).getBackgroundDrawable()).getCreatedFromResId());
        restarted.get().findViewById(R.id.view_slide_menu_theme).performClick();
        ThemeSettingsActivity next = Launcher.<ThemeSettingsActivity>start(shadowOf(restarted.get()).getNextStartedActivity()).get();
        assertEquals(R.drawable.background_gradient_29,
                shadowOf(shadowOf(next.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
    }

    @Test
    public void fortyEightGradientsOnFourPagesOfTwelve() throws Exception {
        // The picker opens on the page that holds the stored colour, with its check shown
        int[][] storedAndPage = {{0, 0}, {11, 0}, {12, 1}, {35, 2}, {36, 3}, {47, 3}};
        // Each pair is a stored colour and the page the picker must open on. Colour 11 is the last
        // on page 0, 12 the first on page 1, 35 the last on page 2, 36 the first on page 3 and 47
        // the last of all, which gives page = colour / 12.
        for (int[] c : storedAndPage) {
            AppSettings.getInstance().setThemeColor(c[0]);
            // A fresh picker for each colour, taken through setup, so that it reads the colour
            // just stored.
            ThemeColorActivity screen = Robolectric.buildActivity(ThemeColorActivity.class).setup().get();
            VPFixed pager = screen.findViewById(R.id.activity_theme_color_vp);
            assertEquals(c[1], pager.getCurrentItem());
            assertEquals(View.VISIBLE, shownPage(pager).findViewById(R.id.view_select_theme_ivCb).getVisibility());
        }

        // Every swatch reports page * 12 + slot, and a pick hides the check on the other pages
        AppSettings.getInstance().setThemeColor(0);
        // The adapter is used without a pager, so all four pages can be built and tapped at once.
        ThemePagerAdapter adapter = new ThemePagerAdapter(Launcher.app());
        final List<Integer> picked = new ArrayList<>();
        adapter.setThemeSelectListener(picked::add);
        ThemeSelectView[] pages = new ThemeSelectView[4];
        for (int p = 0; p < 4; p++) {
            // A bare FrameLayout serves as the container; each returned page is a ThemeSelectView.
            pages[p] = (ThemeSelectView) adapter.instantiateItem(new FrameLayout(Launcher.app()), p);
        }
        for (int p = 0; p < 4; p++) {
            for (int slot = 0; slot < 12; slot++) {
                pages[p].findViewById(swatch(slot)).performClick();
                // The last reported value is the tapped swatch; for example, page 2 slot 5 reports
                // 29.
                assertEquals(p * 12 + slot, (int) picked.get(picked.size() - 1));
                for (int other = 0; other < 4; other++) {
                    assertEquals(other == p ? View.VISIBLE : View.GONE, pages[other].getIvCb().getVisibility());
                }
            }
        }
        // Every tap is reported exactly once: 4 pages times 12 slots.
        assertEquals(48, picked.size());
    }

    /**
     * The screen that the alarm set for the restart starts.
     */
    static Intent restartIntent(Context context) {
        // Goes through the alarms Robolectric has recorded and takes the first whose PendingIntent
        // starts an activity as the restart.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).isActivityIntent()) {
                return shadowOf(alarm.operation).getSavedIntent();
            }
        }
        throw new AssertionError("no restart scheduled");
    }

    /**
     * Swatch ids are found by name, view_select_theme_select_0 to _11, so all four pages use the
     * same twelve ids.
     */
    private static int swatch(int slot) {
        return Launcher.app().getResources().getIdentifier("view_select_theme_select_" + slot, "id",
                Launcher.app().getPackageName());
    }

    /**
     * The page that the pager shows: the child laid out where the pager has scrolled to.
     */
    static View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the shown one has its left edge at the scroll offset. For
            // example, with page width w, scrollX 2w picks the child whose left is 2w.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Runs the main looper for the given time and tells whether the program ended its process
     * (System.exit is caught, so the test's process goes on).
     */
    static boolean exitsAfter(long millis) throws Exception {
        // Whatever manager was in place is put back in finally, on every path.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, which unwinds out of
                // Launcher.run.
                throw new SecurityException("exit " + status);
            }

            // Left empty so that every other permission check passes and only exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Launcher.run(millis);
            // The given time passed with no exit.
            return false;
        } catch (SecurityException e) {
            // A caught exception counts as an exit only when its message starts with "exit", as
            // the one raised by checkExit does.
            return e.getMessage().startsWith("exit");
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
