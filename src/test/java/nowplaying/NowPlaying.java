package nowplaying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PlayerActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.data.DataTestSupport;
import app.media.util.PlaybackController;
import launch.Launcher;

/**
 * The way a user reaches the now-playing screens: the launcher to the main screen, a tap on the
 * first song of the library, then a tap on the mini player.
 */
final class NowPlaying {
    /**
     * playFirstSong sets this field, and tapMiniPlayer relies on it, so playFirstSong has to run
     * first.
     */
    static ActivityController<MainActivityNew> main;

    private NowPlaying() {
    }

    /**
     * The main screen with the first song of the library playing.
     */
    static MainActivityNew playFirstSong() throws Exception {
        // the data caches of an earlier test's process
        DataTestSupport.restartProcess();
        main = Launcher.toMainScreen();
        RecyclerView songs = main.get().findViewById(R.id.list_home_srl_rcView);
        // This needs the list already laid out, with its first song row as child 0.
        songs.getChildAt(0).performClick();
        // Later steps assume a song is playing, so this waits until playback has actually started.
        Launcher.runUntil(PlaybackController::isPlaying);
        return main.get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        DataTestSupport.await(condition);
    }

    static ActivityController<PlayerActivity> openPlayer() throws Exception {
        playFirstSong();
        return tapMiniPlayer();
    }

    static ActivityController<PlayerActivity> tapMiniPlayer() throws Exception {
        main.get().findViewById(R.id.fragment_home_control_player).performClick();
        return startNext(main.get());
    }

    /**
     * The user drags a row by its handle onto another row: ItemTouchHelper asks its callback to
     * move the row.
     */
    static void drag(RecyclerView list, int from, int to) throws Exception {
        // The list must have an ItemTouchHelper attached. Otherwise helper stays null and reading
        // its callback throws.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // mCallback is a private field of ItemTouchHelper, so this depends on that field name.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ((ItemTouchHelper.Callback) field.get(helper)).onMove(list, list.findViewHolderForAdapterPosition(from),
                list.findViewHolderForAdapterPosition(to));
        // Gives the moved row's queue or playlist update time to run.
        Launcher.run(100);
    }

    /**
     * Types the text into the dialog's field and taps its button.
     */
    static void fillDialog(Dialog dialog, int field, String text, int button) throws Exception {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        Launcher.run(100);
    }

    /**
     * Starts the screen that the activity has just asked for.
     */
    static <T extends Activity> ActivityController<T> startNext(Activity from) throws Exception {
        // Each call takes one intent from the started queue, so the calls must follow the order in
        // which screens were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        ActivityController<T> next = Launcher.start(intent);
        // Runs the new screen's tasks that are already posted before the caller looks at it.
        Launcher.run(0);
        return next;
    }
}
