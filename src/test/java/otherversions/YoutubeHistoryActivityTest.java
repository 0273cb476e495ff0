/*
 * Checks the watched-videos screen. It lists the three videos written to history, and deleting the
 * first removes it both from the list and from the file. Tapping a video opens the
 * overlay-permission screen while overlays are denied; once they are allowed, it starts the
 * overlay player service with the remaining list. The service is built by hand from the intent the
 * screen sent, because Robolectric only records started services; tearDown destroys it.
 */
package otherversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.activity.YoutubeHistoryActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import launch.Launcher;
import util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class YoutubeHistoryActivityTest {
    /**
     * Kept in a field so that tearDown can destroy the service even when an assertion fails
     * midway.
     */
    private ServiceController<OverlayServiceYoutube> service;

    @After
    public void tearDown() {
        OnlineVideos.closeScreens();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void listsWatchedVideosDeletesOneAndPlaysOneOnceOverlaysAreAllowed() throws Exception {
        App app = OnlineVideos.newProcess();
        File file = OnlineVideos.writeHistory(app, "a1", "b2", "c3");
        YoutubeHistoryActivity screen = OnlineVideos.start(new Intent(app, YoutubeHistoryActivity.class));
        RecyclerView list = screen.findViewById(R.id.activity_youtube_history_rcView);
        Launcher.runUntil(() -> list.getChildCount() == 3);

        // The action icon on row 0, which holds a1, deletes that video.
        list.getChildAt(0).findViewById(R.id.list_video_item_ivAction).performClick();
        Launcher.runUntil(() -> list.getChildCount() == 2);
        String left = FileUtils.readFile(file);
        assertFalse(left.contains("a1"));
        assertTrue(left.contains("b2") && left.contains("c3"));

        ShadowSettings.setCanDrawOverlays(false);
        // After a1 is gone, row 1 holds c3.
        list.getChildAt(1).performClick();
        assertEquals(RequestDrawPermission.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // No service is started while overlays are denied.
        assertNull(shadowOf(screen).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        list.getChildAt(1).performClick();
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(OverlayServiceYoutube.class.getName(), started.getComponent().getClassName());
        // The playing list holds the two videos that are left, b2 and c3.
        assertEquals(2, app.getPlayingList().size());
        // startCommand(0, 1) means no flags and start id 1.
        service = Robolectric.buildService(OverlayServiceYoutube.class, started).create().startCommand(0, 1);
        // Waits until the overlay's player has taken c3, the tapped row.
        Launcher.runUntil(() -> "c3".equals(service.get().playerView.getYouTubePlayerTracker().getVideoId()));
    }
}
