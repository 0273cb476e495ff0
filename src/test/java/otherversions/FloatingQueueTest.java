/*
 * Covers two drag gestures on OverlayServiceYoutube's views. The first drags the playing row of
 * the queue screen by its handle and checks that App's playing list is reordered while the current
 * position follows the video. The second drags the floating player view itself, once a short way
 * and once to the bottom of the display, where the service stops itself. startPlayer fills the
 * playing list with the given ids, makes index 1 current and starts the service whose controller
 * tearDown destroys.
 */
package otherversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.PlayingListYoutubeActicity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import launch.Launcher;

/**
 * Dragging in the floating player's queue and dragging the floating player onto its trash target.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingQueueTest {
    private ServiceController<OverlayServiceYoutube> service;

    @After
    public void tearDown() {
        OnlineVideos.closeScreens();
        if (service != null) {
            service.destroy();
        }
    }

    private OverlayServiceYoutube startPlayer(App app, String... ids) {
        // Index 1 makes the second id current, which is b2 in the first test.
        app.setPlayingList(OnlineVideos.videos(ids), 1);
        service = Robolectric.buildService(OverlayServiceYoutube.class, new Intent(app, OverlayServiceYoutube.class))
                .create().startCommand(0, 1);
        return service.get();
    }

    @Test
    public void draggingARowByItsHandleReordersTheQueueAndTheCurrentVideoFollows() throws Exception {
        App app = OnlineVideos.newProcess();
        OverlayServiceYoutube player = startPlayer(app, "a1", "b2", "c3", "d4");
        PlayingListYoutubeActicity queue = OnlineVideos.start(new Intent(app, PlayingListYoutubeActicity.class));
        RecyclerView list = queue.findViewById(R.id.activity_playing_list_rcView);
        Launcher.runUntil(() -> list.getChildCount() == 4);
        // the handle of the playing row, b2, is held and the row dragged below c3 and d4
        View handle = list.getChildAt(1).findViewById(R.id.activity_playing_list_item_ivDrag);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Touch points are relative to the list: the handle's window position minus the list's,
        // plus half the handle's size. A 40x40 handle at (300, 260) in a list at (0, 100) gives
        // (320, 180).
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float row = list.getChildAt(1).getHeight();
        Launcher.touch(list, MotionEvent.ACTION_DOWN, x, y);
        // The move runs in ten steps of a quarter row each, 2.5 rows in all, with 50 ms between
        // them. The drag therefore passes c3 and d4 gradually instead of jumping.
        for (int step = 1; step <= 10; step++) {
            Launcher.touch(list, MotionEvent.ACTION_MOVE, x, y + row * 2.5f * step / 10f);
            Launcher.run(50);
        }
        Launcher.touch(list, MotionEvent.ACTION_UP, x, y + row * 2.5f);
        Launcher.run(500);
        assertEquals("a1", app.getPlayingList().get(0).getId());
        assertEquals("c3", app.getPlayingList().get(1).getId());
        assertEquals("d4", app.getPlayingList().get(2).getId());
        assertEquals("b2", app.getPlayingList().get(3).getId());
        // b2 moved from index 1 to index 3, and the current position moved with it.
        assertEquals(3, app.getCurrentPosition());
        assertEquals("b2", app.getCurrentVideo().getId());
        // pausing draws the rows again: they show the queue in its new order
        Launcher.runUntil(() -> player.playerView.getYouTubePlayerTracker().getState() == PlayerState.PLAYING);
        queue.findViewById(R.id.activity_playing_list_controller_ivPlay).performClick();
        Launcher.runUntil(() -> player.playerView.getYouTubePlayerTracker().getState() == PlayerState.PAUSED);
        Launcher.run(100);
        // Each test video's name is "Title " plus its id, so row i must name entry i of the
        // reordered list.
        for (int i = 0; i < 4; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.activity_playing_list_item_tvName);
            assertEquals("Title " + app.getPlayingList().get(i).getId(), name.getText().toString());
        }
    }

    @Test
    public void droppingThePlayerOnTheTrashClosesItAndADropElsewhereKeepsIt() throws Exception {
        App app = OnlineVideos.newProcess();
        OverlayServiceYoutube player = startPlayer(app, "a1", "b2");
        View view = player.playerView;
        // A drag from (10, 10) to (60, 40) ends far from the bottom edge, so the service keeps
        // running and stays the instance.
        Launcher.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        Launcher.touch(view, MotionEvent.ACTION_MOVE, 60, 40);
        Launcher.touch(view, MotionEvent.ACTION_UP, 60, 40);
        assertFalse(shadowOf(player).isStoppedBySelf());
        assertEquals(player, OverlayServiceYoutube.instance);

        // heightPixels is the display height, so the second drag ends 10 px above the bottom of
        // the display.
        int bottom = app.getResources().getDisplayMetrics().heightPixels;
        Launcher.touch(view, MotionEvent.ACTION_DOWN, 70, 50);
        Launcher.touch(view, MotionEvent.ACTION_MOVE, 70, bottom - 10);
        Launcher.touch(view, MotionEvent.ACTION_UP, 70, bottom - 10);
        assertTrue(shadowOf(player).isStoppedBySelf());
        assertNull(OverlayServiceYoutube.instance);
    }
}
