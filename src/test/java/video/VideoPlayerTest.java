/*
 * Tests video playback through VideoActivity, VideoFullScreen and the OverlayService floating
 * window, each time starting from openPlayer on the Movies folder, whose entries are beach.mp4
 * then city.mp4. Every player needs TestVideos.showSurface on its TextureView before it plays, and
 * seeking is done by calling the seek bar's listener directly as if the user dragged it. The list
 * position and the playing time pass between screens as the "position" and "current" intent
 * extras. The floating window's permission is switched with ShadowSettings.setCanDrawOverlays
 * before each step that depends on it.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.ListVideoActivity;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.activity.VideoActivity;
import com.ixvodex.media.activity.VideoFullScreen;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import app.popup.AppSettings;
import launch.Launcher;

/**
 * The video player: VideoActivity with its VideoViewExt, the full screen and the floating window.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Drawer "Videos", the Movies folder's menu, Play: the player shows and plays the first video.
     */
    static ActivityController<VideoActivity> openPlayer() throws Exception {
        // Both the list and the player screens come up through Launcher, so the Movies folder's
        // videos fill the player's list.
        ActivityController<ListVideoActivity> list = VideoListTest.fromDrawer(R.id.view_slide_menu_video);
        ActivityController<VideoActivity> player = VideoListTest.playFolder(list.get(), 1);
        // The player starts playing only once its TextureView gets a surface, which this call
        // hands it as the system's renderer would.
        TestVideos.showSurface(player.get().getWindow().getDecorView(), R.id.vvv_ext_tv);
        Launcher.run(0);
        return player;
    }

    /**
     * The title shown in the controller, used as the name of the video being played.
     */
    static String playing(Activity activity) {
        return ((TextView) activity.findViewById(R.id.vvv_ext_controller_tvName)).getText().toString();
    }

    @Test
    public void playsPausesSeeksLoopsAndMovesOn() throws Exception {
        ActivityController<VideoActivity> player = openPlayer();
        VideoActivity activity = player.get();
        VideoViewExt video = activity.findViewById(R.id.activity_video_vvExt);
        // Playback starts on its own at the first entry.
        assertTrue(video.isPlaying());
        assertEquals("beach.mp4", playing(activity));

        activity.findViewById(R.id.vvv_ext_controller_ivPlay).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.vvv_ext_controller_ivPlay).performClick();
        assertTrue(video.isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.vvv_ext_controller_sb);
        assertEquals(40000, seekBar.getMax());
        // The final true marks the change as coming from the user; a change made by code would not
        // seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        Launcher.run(0);
        // The seek lands exactly on 20000 ms, half of beach.mp4's 40000.
        assertEquals(20000, video.getCurrentDuration());

        // the loop button goes all -> one -> none -> all
        AppSettings.getInstance().setRepeatMode(0);
        // From mode 0 one tap gives 1, and two more give 2 and then 0 again.
        activity.findViewById(R.id.vvv_ext_controller_ivLoop).performClick();
        assertEquals(1, AppSettings.getInstance().getRepeatMode());
        // Starting from 20000 ms, 21000 ms more runs past the 40000 ms end; in mode 1 the same
        // video starts again.
        Launcher.run(21000);
        assertTrue(video.isPlaying());
        assertEquals("beach.mp4", playing(activity));
        activity.findViewById(R.id.vvv_ext_controller_ivLoop).performClick();
        activity.findViewById(R.id.vvv_ext_controller_ivLoop).performClick();
        assertEquals(0, AppSettings.getInstance().getRepeatMode());
        // In mode 0, 41000 ms is longer than beach.mp4's 40000 ms, so the player moves on to
        // city.mp4 at list position 1 and keeps playing.
        Launcher.run(41000);
        assertEquals("city.mp4", playing(activity));
        assertEquals(1, video.getPosition());
        assertTrue(video.isPlaying());

        // Next from the last entry wraps round to the first, beach.mp4.
        activity.findViewById(R.id.vvv_ext_controller_ivNext).performClick();
        Launcher.run(0);
        assertEquals("beach.mp4", playing(activity));
        activity.findViewById(R.id.vvv_ext_controller_ivFullScreen).performClick();
        ShadowActivity.IntentForResult full = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoFullScreen.class.getName(), full.intent.getComponent().getClassName());
        // The full screen is opened for a result with request code 2216, and the current list
        // position, 0, goes along as "position".
        assertEquals(2216, full.requestCode);
        assertEquals(0, full.intent.getIntExtra("position", -1));
    }

    @Test
    public void videoMenuOpensFloatingWindowSharesAndDeletes() throws Exception {
        ActivityController<VideoActivity> player = openPlayer();
        VideoActivity activity = player.get();
        RecyclerView list = activity.findViewById(R.id.activity_video_rcView);
        // Two rows, one per video in Movies.
        Launcher.runUntil(() -> list.getChildCount() == 2);

        // Without the overlay permission the menu's Play asks for it on a RequestDrawPermission
        // screen instead of starting the floating window.
        ShadowSettings.setCanDrawOverlays(false);
        list.getChildAt(1).findViewById(R.id.activity_video_item_ivMore).performClick();
        VideoListTest.tapMenu(R.id.view_popup_window_video_home_play);
        assertEquals(RequestDrawPermission.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        list.getChildAt(1).findViewById(R.id.activity_video_item_ivMore).performClick();
        VideoListTest.tapMenu(R.id.view_popup_window_video_home_play);
        Intent overlay = shadowOf(activity).getNextStartedService();
        // With the permission, OverlayService is started on the tapped row's position, 1, which is
        // city.mp4.
        assertEquals(1, overlay.getIntExtra("position", -1));

        list.getChildAt(1).findViewById(R.id.activity_video_item_ivMore).performClick();
        VideoListTest.tapMenu(R.id.view_popup_window_video_home_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing one video goes through a chooser that wraps the ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());

        // Entry 1 is city.mp4, the row whose menu is used below.
        File city = new File(Launcher.app().getEntries().get(1).getPath());
        list.getChildAt(1).findViewById(R.id.activity_video_item_ivMore).performClick();
        VideoListTest.tapMenu(R.id.view_popup_window_video_home_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(0);
        assertFalse(city.exists());
        // Deleting removes the entry from the app's list as well as the file.
        assertEquals(1, Launcher.app().getEntries().size());
        Launcher.runUntil(() -> list.getChildCount() == 1);
    }

    /**
     * The player's full-screen button, with the player at the given time.
     */
    static ActivityController<VideoFullScreen> openFullScreen(ActivityController<VideoActivity> player, int at) throws Exception {
        SeekBar seekBar = player.get().findViewById(R.id.vvv_ext_controller_sb);
        // Seeks to at before the full-screen button, so the full screen has a time to start from.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, at, true);
        Launcher.run(0);
        player.get().findViewById(R.id.vvv_ext_controller_ivFullScreen).performClick();
        ShadowActivity.IntentForResult full = shadowOf(player.get()).getNextStartedActivityForResult();
        // The player is paused before the full screen starts, as Android pauses the starting
        // activity; otherwise both would play at once.
        player.pause();
        ActivityController<VideoFullScreen> screen = Launcher.start(full.intent);
        TestVideos.showSurface(screen.get().getWindow().getDecorView(), R.id.vvv_ext_tv);
        // After run(500) the full screen has played up to half a second past at, which the
        // caller's bounds allow for.
        Launcher.run(500);
        return screen;
    }

    @Test
    public void fullScreenPlaysFromTheGivenTimeAndReturnsIt() throws Exception {
        ActivityController<VideoActivity> player = openPlayer();
        ActivityController<VideoFullScreen> full = openFullScreen(player, 12000);
        VideoViewExt video = full.get().findViewById(R.id.activity_video_full_screen_vvExt);
        assertTrue(video.isPlaying());
        assertEquals("beach.mp4", playing(full.get()));
        // The upper bound of 12500 allows for the 500 ms run in openFullScreen.
        assertTrue(video.getCurrentDuration() >= 12000 && video.getCurrentDuration() < 12500);
        Launcher.run(3000);

        full.get().onBackPressed();
        assertTrue(full.get().isFinishing());
        ShadowActivity result = shadowOf(full.get());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(0, result.getResultIntent().getIntExtra("position", -1));
        int current = result.getResultIntent().getIntExtra("current", -1);
        // After the extra run(3000) the time is 15000 to 15500 ms, and Back returns it as
        // "current".
        assertTrue(current >= 15000 && current < 15500);
        full.pause().stop().destroy();
        // The result is handed to the player by hand once the full screen has been torn down, so
        // the player resumes with the returned time.
        shadowOf(player.get()).receiveResult(full.get().getIntent(), result.getResultCode(), result.getResultIntent());
        player.resume();
        Launcher.run(0);
        VideoViewExt back = player.get().findViewById(R.id.activity_video_vvExt);
        assertTrue(back.isPlaying());
        // The player seeks to the returned time exactly before it goes on playing.
        assertEquals(current, back.getCurrentDuration());
    }

    @Test
    public void floatingWindowAsksPermissionThenPlaysDragsAndCloses() throws Exception {
        ActivityController<VideoActivity> player = openPlayer();
        ShadowSettings.setCanDrawOverlays(false);
        player.get().findViewById(R.id.vvv_ext_controller_ivCollapse).performClick();
        Intent ask = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(RequestDrawPermission.class.getName(), ask.getComponent().getClassName());
        // The player stays open while permission is asked for, so playback is not lost.
        assertFalse(player.get().isFinishing());
        ActivityController<RequestDrawPermission> request = Launcher.start(ask);
        request.get().findViewById(R.id.activity_request_draw_tvOk).performClick();
        Intent settings = shadowOf(request.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + Launcher.app().getPackageName(), settings.getDataString());
        // The request screen closes once it has sent the user to settings.
        assertTrue(request.get().isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        SeekBar seekBar = player.get().findViewById(R.id.vvv_ext_controller_sb);
        // The floating window is expected to carry on from this time, 10000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 10000, true);
        Launcher.run(0);
        player.get().findViewById(R.id.vvv_ext_controller_ivCollapse).performClick();
        // With the permission, collapse closes the player and starts OverlayService.
        assertTrue(player.get().isFinishing());
        Intent start = shadowOf(player.get()).getNextStartedService();
        player.pause().stop().destroy();
        // The service is built from the intent the player sent; 1 is the start id that it stops
        // itself with later.
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class, start).create().startCommand(0, 1);
        // The service runs in the foreground, and its notification leads back to VideoActivity.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Launcher.app().getString(R.string.player_notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VideoActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        WindowManager windows = (WindowManager) Launcher.app().getSystemService(Context.WINDOW_SERVICE);
        VideoViewExt window = null;
        // The floating player is the VideoViewExt among the views added to the window manager; if
        // there are several, the loop keeps the last one.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof VideoViewExt) {
                window = (VideoViewExt) view;
            }
        }
        TestVideos.showSurface(window, R.id.vvv_ext_tv);
        Launcher.run(1000);
        assertTrue(window.isPlaying());
        assertEquals("beach.mp4", ((TextView) window.findViewById(R.id.vvv_ext_controller_tvName)).getText().toString());
        // Same bounds as the full screen: 10000 ms plus at most the 1000 ms run.
        assertTrue(window.getCurrentDuration() >= 10000 && window.getCurrentDuration() < 10500);
        window.findViewById(R.id.vvv_ext_controller_ivPlay).performClick();
        assertFalse(window.isPlaying());
        window.findViewById(R.id.vvv_ext_controller_ivPlay).performClick();
        assertTrue(window.isPlaying());

        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger moves 50 px right and 80 px down between the two events.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 180, 0));
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(50, at.x);
        // The window's x and y are expected to be 50 and 80 after the 50, 80 drag.
        assertEquals(80, at.y);

        window.findViewById(R.id.vvv_ext_controller_ivFullScreen).performClick();
        Intent full = shadowOf(Launcher.app()).getNextStartedActivity();
        assertEquals(VideoFullScreen.class.getName(), full.getComponent().getClassName());
        // "isOverlay" tells the full screen it was opened from the floating window, and the
        // service stops itself as it hands over.
        assertTrue(full.getBooleanExtra("isOverlay", false));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // back from the full screen opened by the window: the window again, once it may draw
        ActivityController<VideoFullScreen> screen = Launcher.start(full);
        ShadowSettings.setCanDrawOverlays(false);
        screen.get().onBackPressed();
        // Without permission, Back keeps the full screen open and asks for it.
        assertFalse(screen.get().isFinishing());
        assertEquals(RequestDrawPermission.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // With permission, Back closes the full screen and starts the floating window again
        // instead of returning to a player.
        Intent again = shadowOf(screen.get()).getNextStartedService();
        assertEquals(OverlayService.class.getName(), again.getComponent().getClassName());

        ServiceController<OverlayService> second = Robolectric.buildService(OverlayService.class, again).create().startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) Launcher.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The second service adds its own VideoViewExt, found again the same way.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof VideoViewExt) {
                window = (VideoViewExt) view;
            }
        }
        window.findViewById(R.id.vvv_ext_controller_ivClose).performClick();
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
        // Close stops the service, leaves no notification under id 2200 and clears
        // OverlayService.instance.
        assertEquals(null, shadowOf(notifications).getNotification(2200));
        assertEquals(null, OverlayService.instance);
    }
}
