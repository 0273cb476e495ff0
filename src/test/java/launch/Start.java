package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixvodex.media.activity.MainActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The program's start command (not a test: the normal test run leaves it out). Plays the host:
 * creates App from the manifest, makes a folder of real songs for the media store, starts the
 * MAIN/LAUNCHER activity as a new user would, grants the storage permission when asked, goes
 * through the first-run policy and theme picker, and starts the program once more as a later
 * start. Each screen it reaches is saved as a PNG under the build directory's screens/ folder.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {
    /**
     * Taken from the build.dir property, defaulting to "target".
     */
    private final File screens = new File(System.getProperty("build.dir", "target"), "screens");
    /**
     * Numbers the files in the order the screens are reached.
     */
    private int count;

    @Test
    public void start() throws Exception {
        Launcher.newProcess();
        File music = Launcher.installLibrary();
        System.out.println("Songs made in " + music);
        // Denied at first, so the launch asks; permission is then granted before the answer, so
        // the user grants.
        Launcher.grantPermissions(false);

        ActivityController<MainActivityNew> main = Launcher.launch();
        System.out.println("Started " + main.getIntent());
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        // Null when the launch asks nothing, and then nothing is answered.
        if (asked != null) {
            System.out.println("It asks for " + Arrays.toString(asked.requestedPermissions) + ": the user grants them");
            Launcher.grantPermissions(true);
            Launcher.answerPermissionRequest(main.get());
        }
        Launcher.run(0);
        save(main.get(), "splash with the first-run policy link and Start");

        ActivityController<Activity> picker = Launcher.tapStart(main);
        save(picker.get(), "theme picker after Start");
        picker.get().findViewById(com.musicplayer.mp3player.media.musicplayer2020.R.id.activity_theme_color_tvSet)
                .performClick();
        Launcher.returnResult(picker, main);
        Launcher.runUntil(() -> Launcher.onMainScreen(main.get()));
        save(main.get(), "main screen with the library, after Set");

        // The old activity is destroyed before the new process, as when the user leaves the
        // program.
        main.pause().stop().destroy();
        Launcher.newProcess();
        System.out.println("Started again as a later start");
        ActivityController<MainActivityNew> later = Launcher.launch();
        Launcher.runUntil(() -> Launcher.onMainScreen(later.get()));
        System.out.println("Screens opened on the way: " + (shadowOf(later.get()).getNextStartedActivity() == null ? "none" : "some"));
        save(later.get(), "main screen with the library, later start");
    }

    private void save(Activity activity, String screen) throws Exception {
        // Posted layout and drawing work runs before the capture.
        Launcher.run(0);
        count++;
        // For example, count 3 with "main screen with the library, after Set" gives
        // 3-main-screen-with-the-library-after-Set.png; the second replace drops a dash left by a
        // trailing non-letter.
        File file = new File(screens, count + "-" + screen.replaceAll("[^A-Za-z]+", "-").replaceAll("-$", "") + ".png");
        Launcher.screenshot(activity, file);
        System.out.println("Screen " + count + ": " + screen + " (" + activity.getClass().getSimpleName() + ") -> " + file);
    }
}
