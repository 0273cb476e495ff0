/*
 * Drives the app's start through Launcher helpers that reset the process, install the library, set
 * the policy flag and grant or withhold permissions before launch. The tests check that the
 * library tab lists the songs and that the first run passes through the splash and theme picker
 * and is skipped after that. They also check that a library that finishes loading while the
 * activity is stopped still shows the main screen on return, that tapping a song starts playback
 * and fills the mini player, and that a refused permission ends with a toast and a finishing
 * activity.
 */
package launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.Settings;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.ThemeColorActivity;
import com.ixvodex.media.service.MediaPlaybackService;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The program started from its launcher entry as Android starts it, over the stand-in library.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Reads only the rows the RecyclerView has laid out as children, not every item its adapter
     * holds.
     */
    private static ArrayList<String> listedTitles(Activity activity) {
        RecyclerView songs = activity.findViewById(R.id.list_home_srl_rcView);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < songs.getChildCount(); i++) {
            titles.add(((TextView) songs.getChildAt(i).findViewById(R.id.list_audio_file_library_item_tvTitle))
                    .getText().toString());
        }
        return titles;
    }

    @Test
    public void theLauncherListsTheSongsOfTheLibraryInTheLibraryTab() throws Exception {
        Launcher.newProcess();
        Launcher.installLibrary();
        // Calling checkFirstShowPolicy before launch makes this a returning user's start. The
        // first-run test below skips it and gets the splash.
        Settings.getInstance().checkFirstShowPolicy();
        Launcher.grantPermissions(true);

        ActivityController<MainActivityNew> main = Launcher.launch();
        Launcher.runUntil(() -> Launcher.onMainScreen(main.get()));

        // the two-second clip is not in the library
        assertEquals("[Alpha, Bravo, Charlie]", listedTitles(main.get()).toString());
        androidx.viewpager.widget.ViewPager pager = main.get().findViewById(R.id.fragment_home_viewPager);
        // Item 0 of the pager is the library tab, where the start must land.
        assertEquals(0, pager.getCurrentItem());
        // a later start opens no first-run screen
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void theFirstRunReachesTheMainScreenAfterAThemeIsSet() throws Exception {
        Launcher.newProcess();
        Launcher.installLibrary();
        Launcher.grantPermissions(true);

        ActivityController<MainActivityNew> main = Launcher.launch();
        // Without the policy flag, the splash, start button and policy link stay up and the main
        // screen does not come.
        Launcher.run(500);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.activity_main2_splash).getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.activity_splash_tvStart).getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tvPolicyLink).getVisibility());
        assertFalse(Launcher.onMainScreen(main.get()));

        // The start tap opens the theme picker. Its set button's result is then passed back into
        // the main activity by returnResult.
        ActivityController<Activity> picker = Launcher.tapStart(main);
        assertTrue(picker.get() instanceof ThemeColorActivity);
        picker.get().findViewById(R.id.activity_theme_color_tvSet).performClick();
        Launcher.returnResult(picker, main);
        Launcher.runUntil(() -> Launcher.onMainScreen(main.get()));
        assertEquals("[Alpha, Bravo, Charlie]", listedTitles(main.get()).toString());
        // Setting a theme clears the first-show flag, which the next process start relies on.
        assertFalse(Settings.getInstance().isFirstShowPolicy());

        // the next start goes straight to the main screen
        main.pause().stop().destroy();
        Launcher.newProcess();
        ActivityController<MainActivityNew> later = Launcher.launch();
        // The start button is already gone on the later launch, before any work runs.
        assertEquals(View.GONE, later.get().findViewById(R.id.activity_splash_tvStart).getVisibility());
        Launcher.runUntil(() -> Launcher.onMainScreen(later.get()));
        assertNull(shadowOf(later.get()).getNextStartedActivity());
    }

    @Test
    public void aLibraryThatLoadsAfterTheUserLeftShowsTheMainScreenOnReturn() throws Exception {
        Launcher.newProcess();
        Launcher.installLibrary();
        Settings.getInstance().checkFirstShowPolicy();
        Launcher.grantPermissions(true);

        ActivityController<MainActivityNew> main = Launcher.launch();
        // The state is saved between pause and stop, as Android does, so the library finishes
        // loading while the activity is stopped.
        main.pause().saveInstanceState(new Bundle()).stop();
        // The home fragment must be added even though the activity is stopped.
        Launcher.runUntil(() -> main.get().homeFragment.isAdded());
        main.restart().resume();
        Launcher.runUntil(() -> Launcher.onMainScreen(main.get()));
    }

    @Test
    public void tappingASongPlaysItAndTheMiniPlayerShowsIt() throws Exception {
        ActivityController<MainActivityNew> main = Launcher.toMainScreen();
        RecyclerView songs = main.get().findViewById(R.id.list_home_srl_rcView);
        // Child 1 is Bravo, the second song in sorted order.
        songs.getChildAt(1).performClick();
        // This polls the service's static instance, which is null until the service exists.
        Launcher.runUntil(() -> MediaPlaybackService.instance != null && MediaPlaybackService.instance.isPlaying());

        assertEquals("Bravo", MediaPlaybackService.instance.getCurrentAudio().getDisplayName());
        // The extra run gives the mini player time to show the new song.
        Launcher.run(500);
        TextView title = main.get().findViewById(R.id.view_control_player_tvName);
        assertEquals("Bravo", title.getText().toString());
    }

    @Test
    public void aStartWithoutTheStoragePermissionAsksForItAndListsNothing() throws Exception {
        Launcher.newProcess();
        Launcher.installLibrary();
        Settings.getInstance().checkFirstShowPolicy();
        Launcher.grantPermissions(false);

        ActivityController<MainActivityNew> main = Launcher.launch();
        // Without the permission, the launch must ask for exactly the Launcher's permission list.
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertArrayEquals(Launcher.PERMISSIONS, asked.requestedPermissions);
        Launcher.answerPermissionRequest(main.get());
        Launcher.run(1000);

        assertEquals(main.get().getString(R.string.permision_request), ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().isFinishing());
        // The home fragment is never added, so the song list view does not exist at all.
        assertFalse(main.get().homeFragment.isAdded());
        assertNull(main.get().findViewById(R.id.list_home_srl_rcView));
    }
}
