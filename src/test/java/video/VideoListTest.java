/*
 * Tests the video folder list opened from the drawer and its per-folder popup menu, and provides
 * helpers that the convert and player tests reuse. fromDrawer prepares the library from TestVideos
 * and opens a drawer entry, folders returns the folder list once it has rows, tapMenu clicks an
 * item in the latest popup, and playFolder combines these to open VideoActivity on one folder. The
 * single test checks folder order and the folder's Play and Share, then both answers of the delete
 * dialog.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.ListVideoActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.VideoActivity;
import com.ixvodex.media.app.App;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import launch.Launcher;

/**
 * Drawer "Videos": the device's video folders, and the folder menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * From the launcher to the main screen with the videos in the library, then a drawer entry.
     */
    static <T extends Activity> ActivityController<T> fromDrawer(int entry) throws Exception {
        // The files must exist before the main screen is reached, so that the library finds them
        // when it indexes.
        TestVideos.write(Launcher.app());
        ActivityController<MainActivityNew> main = Launcher.toMainScreen();
        // register reads the video rows back from MediaStore, so it runs after the main screen,
        // when the videos are expected to be indexed, and before any screen plays or extracts
        // them.
        TestVideos.register(Launcher.app());
        main.get().findViewById(entry).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // A drawer entry that started nothing would fail here rather than as a null intent in
        // Launcher.start.
        assertNotNull(started);
        return Launcher.start(started);
    }

    static RecyclerView folders(ListVideoActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.activity_list_video_rcView);
        // Any row will do; callers then index rows directly.
        Launcher.runUntil(() -> list.getChildCount() > 0);
        return list;
    }

    static void tapMenu(int item) {
        // Popup menus are found through the application's latest popup window, so this only works
        // right after the ⋮ button that opened it.
        shadowOf(Launcher.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * The folder menu's Play fills the player's list with the folder's videos and opens the player
     * at the first.
     */
    static ActivityController<VideoActivity> playFolder(ListVideoActivity activity, int index) throws Exception {
        // index 1 is Movies, since folders are listed Camera first, then Movies.
        folders(activity).getChildAt(index).findViewById(R.id.list_video_home_ivMore).performClick();
        tapMenu(R.id.view_popup_window_video_home_play);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return Launcher.start(intent);
    }

    @Test
    public void listsFoldersAndPlaysSharesAndDeletesOne() throws Exception {
        ActivityController<ListVideoActivity> screen = fromDrawer(R.id.view_slide_menu_video);
        ListVideoActivity activity = screen.get();
        RecyclerView list = folders(activity);
        // Two folders from three files: beach and city share Movies, and party is in Camera.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.list_video_home_tvName)).getText().toString());
        assertEquals("Movies", ((TextView) list.getChildAt(1).findViewById(R.id.list_video_home_tvName)).getText().toString());

        playFolder(activity, 1);
        App app = Launcher.app();
        // Play on Movies fills the player's list with its two videos, newest (beach.mp4) first.
        assertEquals(2, app.getEntries().size());
        assertEquals("beach.mp4", app.getEntries().get(0).getName());

        list.getChildAt(1).findViewById(R.id.list_video_home_ivMore).performClick();
        tapMenu(R.id.view_popup_window_video_home_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Share sends every video in the folder at once, so two streams for Movies.
        assertEquals(2, streams.size());

        File beach = new File(app.getEntries().get(0).getPath());
        list.getChildAt(1).findViewById(R.id.list_video_home_ivMore).performClick();
        tapMenu(R.id.view_popup_window_video_home_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave the files in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.run(0);
        assertFalse(confirm.isShowing());
        assertTrue(beach.exists());

        list.getChildAt(1).findViewById(R.id.list_video_home_ivMore).performClick();
        tapMenu(R.id.view_popup_window_video_home_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(0);
        // Confirming removes the files; beach.mp4 is checked as one of the folder's videos.
        assertFalse(beach.exists());
        // The Movies row goes away entirely, so one folder is left; the extra run(500) lets the
        // rows settle before row 0 is read as Camera.
        Launcher.runUntil(() -> list.getAdapter().getItemCount() == 1);
        Launcher.run(500);
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.list_video_home_tvName)).getText().toString());
    }
}
