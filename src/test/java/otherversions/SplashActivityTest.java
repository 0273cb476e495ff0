/*
 * Walks the splash screen through a first run and a later run in the same process. On the first
 * run, the start button and the policy text appear only around the four-second mark, and nothing
 * opens by itself. A tap on the button opens the main screen and finishes the splash. Once the
 * policy is marked as seen, a later splash shows no button and opens the main screen by itself
 * near the seven-second mark.
 */
package otherversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.alnolor.base.model.Settings;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.app.App;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        OnlineVideos.closeScreens();
    }

    /**
     * Goes through OnlineVideos so that tearDown closes the screen.
     */
    private static SplashActivity start(App app) throws Exception {
        return OnlineVideos.start(new Intent(app, SplashActivity.class));
    }

    @Test
    public void firstRunShowsPolicyAndStartThenLaterRunsGoOnByThemselves() throws Exception {
        App app = OnlineVideos.newProcess();
        SplashActivity splash = start(app);
        View startButton = splash.findViewById(R.id.activity_splash_tvStart);
        // Running 3900 ms and then 200 ms more pins the button's appearance between 3.9 and 4.1
        // seconds.
        Launcher.run(3900);
        assertEquals(View.GONE, startButton.getVisibility());
        Launcher.run(200);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvPolicy).getVisibility());
        TextView link = splash.findViewById(R.id.tvPolicyLink);
        // Exactly one link span, pointing at a policy page, and a movement method that makes it
        // tappable.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertTrue(spans[0].getURL().contains("/policy/"));
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // Ten more seconds still leave the first-run splash waiting for the tap.
        Launcher.run(10000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        startButton.performClick();
        assertEquals(MainActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the main version's policy layer marks the policy seen
        Settings.getInstance().checkFirstShowPolicy();
        SplashActivity later = start(app);
        // Running 6900 ms and then 200 ms places the later splash's own move to the main screen
        // between 6.9 and 7.1 seconds; the button stays hidden throughout.
        Launcher.run(6900);
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(View.GONE, later.findViewById(R.id.activity_splash_tvStart).getVisibility());
        Launcher.run(200);
        assertEquals(MainActivityNew.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
