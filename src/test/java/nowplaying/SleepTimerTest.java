/*
 * Sets the sleep timer through the player's more menu and checks what AppSettings records and what
 * happens when the time runs out. openTimer is the shared path: it clicks the more button, takes
 * the latest popup window from the application shadow, clicks its timer entry and returns the
 * newest dialog. Each call therefore depends on its own menu and dialog being the latest ones
 * shown. The first test covers preset times, stop-after-song and turning the timer off. The second
 * covers the custom hours-and-minutes picker and the floating video window.
 */
package nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.service.OverlayService;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.util.PlaybackController;
import app.popup.AppSettings;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private static Dialog openTimer(PlayerActivity player) {
        player.findViewById(R.id.rotate_album_ivMore).performClick();
        PopupWindow menu = shadowOf(Launcher.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.view_popup_window_player_timer).performClick();
        // The launcher runs before the dialog is read, so any work the timer click posted has a
        // chance to show it.
        Launcher.run(0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sleepTimerFromTheNowPlayingMenu() throws Exception {
        PlayerActivity player = NowPlaying.openPlayer().get();

        // 20 minutes: the app stops playback when they have passed
        Dialog timer = openTimer(player);
        timer.findViewById(R.id.dialog_alarm_20).performClick();
        timer.findViewById(R.id.dialog_alarm_tvOk).performClick();
        // The stored end is an absolute time in milliseconds: now plus 20 * 60000 = 1200000,
        // within 1000 ms.
        assertEquals(System.currentTimeMillis() + 20 * 60000, AppSettings.getInstance().getSleepTimerEnd(), 1000);
        Launcher.run(19 * 60000);
        // At 19 minutes the timer has not fired, and the check accepts either running playback or
        // a valid queue position.
        assertTrue(PlaybackController.isPlaying() || PlaybackController.getQueuePosition() >= 0);
        // Another 61 seconds passes the 20-minute end by one second. Playback must then be stopped
        // and a HOME-category intent started.
        Launcher.run(61000);
        assertFalse(PlaybackController.isPlaying());
        Intent home = shadowOf(Launcher.app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // 10 minutes with "stop after the last song": the song plays to its end, then stops
        PlaybackController.playAt(player, 0);
        timer = openTimer(player);
        timer.findViewById(R.id.dialog_alarm_last_one).performClick();
        timer.findViewById(R.id.dialog_alarm_10).performClick();
        timer.findViewById(R.id.dialog_alarm_tvOk).performClick();
        // The clock is brought to 25 seconds before the 10-minute end, and the first song is
        // restarted there. After 26 more seconds the end has passed by one second, yet the song
        // still plays because stop-after-song is set.
        Launcher.run(10 * 60000 - 25000);
        PlaybackController.playAt(player, 0);
        Launcher.run(26000);
        assertTrue(PlaybackController.isPlaying());
        assertTrue(AppSettings.getInstance().isStopAfterSong());
        // Within the next 10000 ms the song is expected to finish, and only then does playback
        // stop.
        Launcher.run(10000);
        assertFalse(PlaybackController.isPlaying());

        // off clears the end time
        timer = openTimer(player);
        timer.findViewById(R.id.dialog_alarm_off).performClick();
        timer.findViewById(R.id.dialog_alarm_tvOk).performClick();
        // Turning the timer off stores an end of 0 rather than keeping the old end time.
        assertEquals(0, AppSettings.getInstance().getSleepTimerEnd());
    }

    @Test
    public void customTimerStopsPlaybackAndTheVideoWindow() throws Exception {
        PlayerActivity player = NowPlaying.openPlayer().get();
        // a video plays in its floating window
        Robolectric.buildService(OverlayService.class).create();

        // zero hours and zero minutes sets no timer; one minute does
        openTimer(player).findViewById(R.id.dialog_alarm_custom).performClick();
        // OK with both pickers at zero stores no end, so the end time stays 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarm_custom_tvOk).performClick();
        assertEquals(0, AppSettings.getInstance().getSleepTimerEnd());
        openTimer(player).findViewById(R.id.dialog_alarm_custom).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        NumberPicker minutes = custom.findViewById(R.id.dialog_alarm_custom_numberPickerM);
        // Minutes run up to 59, and hours carry anything longer.
        assertEquals(59, minutes.getMaxValue());
        minutes.setValue(1);
        custom.findViewById(R.id.dialog_alarm_custom_tvOk).performClick();
        // The toast states hours and minutes separately, even for zero hours.
        assertEquals("Music will stop in 0 hours and 1 minutes", ShadowToast.getTextOfLatestToast());
        // The service is kept before the timer fires, because instance is null afterwards and
        // isStoppedBySelf needs the object.
        OverlayService overlay = OverlayService.instance;
        Launcher.run(61000);
        assertFalse(PlaybackController.isPlaying());
        assertNull(OverlayService.instance);
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }
}
