/*
 * Tests the automatic theme change. The first test picks a custom interval of 1 hour 15 minutes
 * and checks that every open screen, main and settings alike, is repainted every 75 minutes for
 * two rounds, and that choosing no change stops the repaints. The second test writes settings
 * directly and calls the app's setUpThemeTimer. With daily change, a date of today leaves the
 * colour alone, while an old date swaps the user's image for a bundled one and records today. A
 * one-minute custom timer then repaints an image theme at its dim level. Screens are marked with a
 * colour of the test's own so that a repaint can be told from no repaint.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.ixvodex.media.app.App;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.popup.AppSettings;
import biz.kasual.materialnumberpicker.MaterialNumberPicker;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSettingsActivityTest {

    @Test
    public void customIntervalRepaintsEveryOpenScreenUntilSwitchedOff() throws Exception {
        ActivityController<MainActivityNew> main = Launcher.toMainScreen();
        main.get().findViewById(R.id.view_slide_menu_theme).performClick();
        ActivityController<ThemeSettingsActivity> settings = Launcher.start(shadowOf(main.get()).getNextStartedActivity());
        ThemeSettingsActivity screen = settings.get();
        // "No change" is the option checked by default.
        assertTrue(((CheckBox) screen.findViewById(R.id.activity_theme_settings_change_cbNo)).isChecked());

        screen.findViewById(R.id.activity_theme_settings_change_cbCustom).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MaterialNumberPicker hours = dialog.findViewById(R.id.dialog_alarm_custom_numberPickerH);
        MaterialNumberPicker minutes = dialog.findViewById(R.id.dialog_alarm_custom_numberPickerM);
        // The pickers span hours 0 to 23 and minutes 0 to 59.
        assertEquals(23, hours.getMaxValue());
        assertEquals(59, minutes.getMaxValue());
        hours.setValue(1);
        minutes.setValue(15);
        dialog.findViewById(R.id.dialog_alarm_custom_tvOk).performClick();
        CheckBox custom = screen.findViewById(R.id.activity_theme_settings_change_cbCustom);
        assertTrue(custom.isChecked());
        assertEquals("Every 1 hours 15 minutes", custom.getText().toString());
        // 1 hour 15 minutes is stored as 1 × 60 + 15 = 75 minutes.
        assertEquals(75, AppSettings.getInstance().getSleepTimerOption().getMinutes());

        // Two rounds show that the timer repeats rather than firing once.
        for (int round = 0; round < 2; round++) {
            mark(main.get());
            mark(screen);
            // At 74 minutes neither screen has been repainted yet; the next minute reaches 75, and
            // both must then be painted.
            Launcher.run(74 * 60 * 1000L);
            assertTrue(marked(main.get()) && marked(screen));
            Launcher.run(60 * 1000L);
            assertPainted(main.get());
            assertPainted(screen);
        }

        // Picking no change unchecks custom, and three hours later the main screen still carries
        // the mark.
        screen.findViewById(R.id.activity_theme_settings_change_cbNo).performClick();
        assertFalse(custom.isChecked());
        mark(main.get());
        Launcher.run(3 * 60 * 60 * 1000L);
        assertTrue(marked(main.get()));
    }

    @Test
    public void dailyChangesOncePerDayAndTheTimerRepaintsAnImageTheme() throws Exception {
        App app = Launcher.app();
        AppSettings settings = AppSettings.getInstance();
        // Today's date in the same yyyy-MM-dd form as the stored last-change date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        settings.setBackgroundType(AppSettings.BackgroundType.COLOR);
        settings.setThemeColor(7);
        settings.setSleepTimerOption(AppSettings.SleepTimerOption.DAILY);
        settings.setLastChangeDate(today);
        // The last change is dated today, so setting up the timer must keep colour 7.
        app.setUpThemeTimer();
        assertEquals(7, settings.getThemeColor());

        // the first start on a new day picks a bundled background in place of the user's own
        File own = new File(app.getFilesDir(), "own.jpg");
        Files.copy(new File(app.getFilesDir(), "source/bg/bg_1.jpg").toPath(), own.toPath());
        settings.setBackgroundType(AppSettings.BackgroundType.IMAGE);
        settings.setCustomImagePath(own.getPath());
        settings.setOverlayLevel(40);
        // A date long past makes the next setUpThemeTimer treat today as a new day.
        settings.setLastChangeDate("2000-01-01");
        app.setUpThemeTimer();
        // The user's own path is cleared, and the default path now points at a file in source/bg.
        assertEquals("", settings.getCustomImagePath());
        assertEquals(new File(app.getFilesDir(), "source/bg").getPath(), new File(settings.getDefaultImagePath()).getParent());
        assertEquals(today, settings.getLastChangeDate());

        ThemeSettingsActivity screen = Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
        // The check mark sits on the image option, and daily is the checked change mode.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_theme_settings_rlImage_ivCheck).getVisibility());
        assertTrue(((CheckBox) screen.findViewById(R.id.activity_theme_settings_change_cbDaily)).isChecked());
        // The minutes are set on the enum constant itself, so every later read of CUSTOM in this
        // process sees 1.
        AppSettings.SleepTimerOption.CUSTOM.setMinutes(1);
        settings.setSleepTimerOption(AppSettings.SleepTimerOption.CUSTOM);
        app.setUpThemeTimer();
        mark(screen);
        Launcher.run(60 * 1000L);
        // After one minute, waits for a bitmap background: the image theme has replaced the mark.
        Launcher.runUntil(() -> shadowOf(screen.getWindow()).getBackgroundDrawable() instanceof BitmapDrawable);
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The stored overlay level of 40 shows as alpha 0.4 on the content's first child.
        assertEquals(0.4f, content.getChildAt(0).getAlpha(), 0.001f);
    }

    /**
     * Paints the window with a colour of the test's own, so that a repaint shows even when the
     * timer draws the colour that was there before.
     */
    private static final int MARK = 0xff123456;

    private static void mark(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(MARK));
    }

    private static boolean marked(Activity activity) {
        Drawable d = shadowOf(activity.getWindow()).getBackgroundDrawable();
        // Only a ColorDrawable of exactly the test's colour counts as still marked.
        return d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == MARK;
    }

    private static void assertPainted(Activity activity) {
        Drawable d = shadowOf(activity.getWindow()).getBackgroundDrawable();
        // A repaint must match the gradient resource the app reports for its current theme.
        assertEquals(((App) activity.getApplication()).getBackgroundGradientRes(), shadowOf(d).getCreatedFromResId());
    }
}
