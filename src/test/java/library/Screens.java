package library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.popup.AppSettings;
import app.popup.MediaPopups;
import launch.Launcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the library tests share: finding the program's views on a screen, the rows of its lists and
 * the play command that a tap sends to the playback service.
 */
final class Screens {
    private Screens() {
    }

    /**
     * A new process started to the main screen, with the songs in their default order.
     */
    static ActivityController<MainActivityNew> toMainScreen() throws Exception {
        // Set before the launch so that the main screen loads its lists in the default order,
        // whatever an earlier test left in the settings instance.
        AppSettings.getInstance().setSortOrder(0);
        return Launcher.toMainScreen();
    }

    /**
     * The process ends: the image loads still running finish within this test, not in the next
     * one's set-up.
     */
    static void endProcess() throws Exception {
        // Cleared so that the next test's set-up does not find this test's service still set.
        MediaPlaybackService.instance = null;
        // Five rounds of 50 ms real sleep and 200 ms of looper time, 250 ms and 1 s in all: loads
        // on real threads get wall time to finish, then the results they post run here.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            Launcher.run(200);
        }
    }

    /**
     * A tap after the user's pause: the screens ignore taps that follow each other within half a
     * second.
     */
    static void tap(View view) {
        // Moves the clock a full second past the previous tap so the half-second guard does not
        // swallow this click.
        Launcher.run(1000);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list laid out and its row at the position, as the user sees it.
     */
    static View row(RecyclerView list, int position) {
        // Robolectric lays nothing out by itself; 1080x4000 px is tall enough for the test lists,
        // and a row left unbound gives a null holder and the AssertionError below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position);
        }
        return holder.itemView;
    }

    /**
     * The texts of the rows' views with the id, in order.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The user pulls the list down: the layout shows its spinner and tells its listener.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) shows the spinner but does not notify the listener, so the private
        // field is read to call it as a pull would.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }

    /**
     * The popup that MediaPopups shows, or null.
     */
    static View popup() throws Exception {
        Field field = MediaPopups.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        // The field is static, hence get(null).
        PopupWindow window = (PopupWindow) field.get(null);
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /**
     * The next play command sent to the playback service, or null.
     */
    static Intent nextPlayCommand() {
        Intent intent;
        // Each call removes the intent it returns, so other services are skipped and consumed, and
        // the next call sees only later commands.
        while ((intent = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            if (MediaPlaybackService.OPEN_ACTION.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The next activity that the screen started, or fails.
     */
    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen started");
        }
        return intent;
    }
}
