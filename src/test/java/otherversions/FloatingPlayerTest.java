/*
 * Plays three videos in OverlayServiceYoutube and checks its notification, its queue screen and
 * its screen-off handling. The service controller is a field so that tearDown can destroy it after
 * closing the screens. App's playing list and current video carry the state between steps. A queue
 * tap starts a service intent that is fed back to the same controller, deleting a row shrinks the
 * list, and saving writes it as a playlist that is checked after a process restart.
 */
package otherversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.activity.PlayingListYoutubeActicity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.ScanSetting;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.data.DataTestSupport;
import common.media.base.data.model.VideoInfo;
import launch.Launcher;

/**
 * The floating player that the online-video screens start, and its queue screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {
    /**
     * Stays null until a test builds the service, which tearDown checks before destroying it.
     */
    private ServiceController<OverlayServiceYoutube> service;

    @After
    public void tearDown() {
        OnlineVideos.closeScreens();
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Action 1 of the last foreground notification is the play/pause toggle, titled Pause while
     * playing and Play while paused. It returns null before any foreground notification exists, so
     * runUntil can poll it early.
     */
    private CharSequence playPauseAction() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification == null ? null : notification.actions[1].title;
    }

    @Test
    public void notificationAndScreenOffPauseAndTheQueueIsTappedTrimmedAndSaved() throws Exception {
        App app = OnlineVideos.newProcess();
        // a1 is made current at index 0 before the service starts, so the player opens on a1.
        app.setPlayingList(OnlineVideos.videos("a1", "b2", "c3"), 0);
        service = Robolectric.buildService(OverlayServiceYoutube.class, new Intent(app, OverlayServiceYoutube.class))
                .create().startCommand(0, 1);
        YouTubePlayerTracker tracker = service.get().playerView.getYouTubePlayerTracker();
        Launcher.runUntil(() -> "Pause".equals(playPauseAction()));
        assertEquals("a1", tracker.getVideoId());
        // Sending the action's PendingIntent works like a notification tap, and it must turn the
        // title to Play and pause the tracker.
        shadowOf(service.get()).getLastForegroundNotification().actions[1].actionIntent.send();
        Launcher.runUntil(() -> "Play".equals(playPauseAction()));
        assertEquals(PlayerState.PAUSED, tracker.getState());

        PlayingListYoutubeActicity queue = OnlineVideos.start(new Intent(app, PlayingListYoutubeActicity.class));
        RecyclerView list = queue.findViewById(R.id.activity_playing_list_rcView);
        Launcher.runUntil(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        // Robolectric does not run services that are started, so the intent the row tap started is
        // taken from the queue's shadow and delivered to the same controller with start id 2.
        service.withIntent(shadowOf(queue).getNextStartedService()).startCommand(0, 2);
        Launcher.runUntil(() -> "c3".equals(tracker.getVideoId()) && tracker.getState() == PlayerState.PLAYING);
        // the screen turning off pauses the player and covers the lock screen
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Launcher.runUntil(() -> tracker.getState() == PlayerState.PAUSED);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeLockScreen.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("offScreenDialog", false));
        // its dialog: OK keeps the lock screen, Cancel closes it
        FakeLockScreen lockScreen = OnlineVideos.start(lock);
        View offScreenDialog = lockScreen.findViewById(R.id.fake_lockscreen_offScreenDialog);
        assertEquals(View.VISIBLE, offScreenDialog.getVisibility());
        offScreenDialog.findViewById(R.id.off_screen_dialog_tvOk).performClick();
        assertEquals(View.GONE, offScreenDialog.getVisibility());
        assertFalse(lockScreen.isFinishing());
        lockScreen = OnlineVideos.start(lock);
        lockScreen.findViewById(R.id.off_screen_dialog_tvCancel).performClick();
        assertTrue(lockScreen.isFinishing());

        // Row 0 is a1, so deleting it leaves b2 and c3, and c3 is still the current video.
        list.getChildAt(0).findViewById(R.id.activity_playing_list_item_ivSelect).performClick();
        View delete = queue.findViewById(R.id.activity_playing_list_actionbar_tvDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(2, app.getPlayingList().size());
        assertEquals("c3", app.getCurrentVideo().getId());

        queue.findViewById(R.id.activity_playing_list_actionbar_tvPlaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.view_dialog_add_et)).setText("Queue");
        dialog.findViewById(R.id.view_dialog_add_tvOk).performClick();
        // After restartProcess the playlist is read from the DAO, and it must hold b2 then c3
        // under the name Queue.
        DataTestSupport.restartProcess();
        ArrayList<ScanSetting> saved = ScanSetting.getAll(app.database.playlistDao(), app, true);
        assertEquals(1, saved.size());
        assertEquals("Queue", saved.get(0).getName());
        ArrayList<VideoInfo> videos = saved.get(0).getVideos(app);
        assertEquals(2, videos.size());
        assertEquals("b2", videos.get(0).getId());
        assertEquals("c3", videos.get(1).getId());
    }
}
