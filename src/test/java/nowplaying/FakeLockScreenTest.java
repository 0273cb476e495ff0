/*
 * Drives the fake lock screen from start to finish. NowPlaying opens the player, a 30-minute sleep
 * timer is set from the player's popup menu, and the battery icon asks for FakeLockScreen, which
 * startNext then builds from the recorded intent. The steps then check the window flag, the clock,
 * date and timer texts, the controls against PlaybackController and Setting, the lyrics page, the
 * dim-and-light cycle, and the swipe that closes the screen. Every step acts on the same activity,
 * so each check sees the state the steps before it left, such as the track chosen by Next.
 */
package nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.activity.PlayerActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;

import app.billing.ScreenSize;
import app.data.Setting;
import app.media.util.PlaybackController;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class FakeLockScreenTest {

    /**
     * Reads screenBrightness from the window's layout params: 0 is the dark screen, and
     * BRIGHTNESS_OVERRIDE_NONE hands the level back to the system.
     */
    private static float brightness(FakeLockScreen lock) {
        return lock.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void lockScreenFromTheBatteryIcon() throws Exception {
        PlayerActivity player = NowPlaying.openPlayer().get();
        // a 30 minute sleep timer runs
        player.findViewById(R.id.rotate_album_ivMore).performClick();
        // The menu is not a child of the activity; it is reached through the application's shadow
        // as the latest popup window shown, and its timer item opens the alarm dialog.
        shadowOf(Launcher.app()).getLatestPopupWindow().getContentView().findViewById(R.id.view_popup_window_player_timer).performClick();
        // The dialog is looked up again for each tap, since the latest dialog is the one the timer
        // item opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarm_30).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarm_tvOk).performClick();

        player.findViewById(R.id.fragment_player_actionbar_ivBattery).performClick();
        // The battery icon only records an intent, so startNext builds the lock screen from it;
        // run(1000) then lets the screen's posted work fill in its texts.
        FakeLockScreen lock = NowPlaying.<FakeLockScreen>startNext(player).get();
        Launcher.run(1000);
        // The bit must be set in the window flags for the screen to show above the keyguard.
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(View.GONE, lock.findViewById(R.id.fake_lockscreen_offScreenDialog).getVisibility());
        // Two digits, a colon and two digits; the date line below must be a word, a comma, a word,
        // a dash and a number.
        assertTrue(((TextView) lock.findViewById(R.id.fake_screen_tvTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) lock.findViewById(R.id.fake_screen_tvDate)).getText().toString().matches("\\w+, \\w+ - \\d+"));
        // Only a second or two has passed since the 30 minutes began, so the countdown reads
        // 29:5x; matching on the prefix leaves the seconds digit free.
        assertTrue(((TextView) lock.findViewById(R.id.rotate_album_tvTimer)).getText().toString().startsWith("Sleep timer: 29:5"));
        TextView title = lock.findViewById(R.id.rotate_album_tvName);
        assertEquals(PlaybackController.getTrackName(), title.getText().toString());
        // Waits, without a fixed delay, until the album image has had an animation started.
        Launcher.runUntil(() -> lock.findViewById(R.id.imgAlbum).getAnimation() != null);

        // the controls
        SeekBar seekBar = lock.findViewById(R.id.progressBar);
        // setProgress alone is not a user's release, so the listener's onStopTrackingTouch is
        // called by hand, as when a finger leaves the bar.
        seekBar.setProgress(500);
        ((ShadowSeekBar) shadowOf(seekBar)).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Launcher.run(0);
        // The seek must land at half the duration within 200 ms, so progress 500 stands for the
        // middle of the bar.
        assertEquals(PlaybackController.getDuration() / 2, PlaybackController.getPosition(), 200);
        String first = title.getText().toString();
        lock.findViewById(R.id.btnNext).performClick();
        Launcher.run(500);
        assertNotEquals(first, title.getText().toString());
        // The new title must also be the one PlaybackController reports, not just a different one.
        assertEquals(PlaybackController.getTrackName(), title.getText().toString());
        lock.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(PlaybackController.isPlaying());
        lock.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(PlaybackController.isPlaying());
        Setting setting = Setting.getInstance(null);
        int shuffle = setting.shuffleMode;
        lock.findViewById(R.id.fake_lockscreen_controller_btnShuffle).performClick();
        assertNotEquals(shuffle, setting.shuffleMode);
        int repeat = setting.repeatMode;
        lock.findViewById(R.id.btnRepeat).performClick();
        // Repeat steps through three modes and wraps: 0 becomes 1, and 2 becomes 0.
        assertEquals((repeat + 1) % 3, setting.repeatMode);

        // the lyrics page
        lock.findViewById(R.id.rotate_album_tvLyrics).performClick();
        Launcher.run(500);
        // The lyrics link moves the pager to its second page, index 1.
        assertEquals(1, ((ViewPager) lock.findViewById(R.id.activity_fl_vp)).getCurrentItem());

        // dark from the start, lit while touched, dark again four seconds after
        View all = lock.findViewById(R.id.fake_screen_rlAll);
        assertEquals(0f, brightness(lock), 0);
        // A touch at (100, 100) anywhere on the window lights it at once.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(lock), 0);
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        // Three seconds after the finger lifts the screen is still lit; one more second darkens
        // it, so the delay lies between three and four seconds.
        Launcher.run(3000);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(lock), 0);
        Launcher.run(1000);
        assertEquals(0f, brightness(lock), 0);

        // a short slide stays, a slide up a third of the screen leaves
        Launcher.touch(all, MotionEvent.ACTION_DOWN, 100, 1000);
        // A release 100 px above the press, with no move between, is too short a slide.
        Launcher.touch(all, MotionEvent.ACTION_UP, 100, 900);
        assertFalse(lock.isFinishing());
        Launcher.touch(all, MotionEvent.ACTION_DOWN, 100, 1000);
        Launcher.touch(all, MotionEvent.ACTION_MOVE, 100, 900);
        // With a move in between, the release lands a third of ScreenSize.height above the press
        // plus 10 px, so it clears that threshold even after rounding.
        Launcher.touch(all, MotionEvent.ACTION_UP, 100, 1000 - ScreenSize.height / 3 - 10);
        assertTrue(lock.isFinishing());
    }
}
