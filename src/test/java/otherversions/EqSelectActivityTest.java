/*
 * Opens EqSelectActivity twice on the presets from the preset DAO. First, clicking row 2 must
 * finish with result code 11 and that preset's id. Then a second screen adds a preset named Mine
 * through its add panel. The last checks read presets.get(before) from the list fetched before
 * adding, so they rely on that same list object having grown, and on the DAO storing the name.
 */
package otherversions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.EqSelectActivity;
import com.ixvodex.media.app.App;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.data.EqualizerPreset;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class EqSelectActivityTest {

    @After
    public void tearDown() {
        OnlineVideos.closeScreens();
    }

    @Test
    public void listsPresetsReturnsThePickedOneAndAddsANamedOne() throws Exception {
        App app = OnlineVideos.newProcess();
        List<EqualizerPreset> presets = EqualizerPreset.getPresets(app.database.presetDao());
        EqSelectActivity screen = OnlineVideos.start(new Intent(app, EqSelectActivity.class));
        RecyclerView list = screen.findViewById(R.id.activity_select_eq_rcView);
        // More than two children must exist before child 2 can be read and clicked.
        Launcher.runUntil(() -> list.getChildCount() > 2);
        assertEquals(presets.size(), list.getAdapter().getItemCount());
        assertEquals(presets.get(2).getName(), ((TextView) list.getChildAt(2).findViewById(R.id.list_text_item_tv)).getText().toString());
        list.getChildAt(2).performClick();
        assertEquals(11, shadowOf(screen).getResultCode());
        // The id is read with a default of -1, so a missing extra fails the check instead of
        // matching.
        assertEquals(presets.get(2).id, shadowOf(screen).getResultIntent().getLongExtra("id", -1));

        // The size is taken before adding, so before is also the index the new preset must take.
        int before = presets.size();
        EqSelectActivity adding = OnlineVideos.start(new Intent(app, EqSelectActivity.class));
        adding.findViewById(R.id.activity_select_eq_ivAdd).performClick();
        assertEquals(View.VISIBLE, adding.findViewById(R.id.favorite_view_rlAdd).getVisibility());
        ((EditText) adding.findViewById(R.id.favorite_view_rlAdd_et)).setText("Mine");
        adding.findViewById(R.id.favorite_view_rlAdd_tvOk).performClick();
        RecyclerView addingList = adding.findViewById(R.id.activity_select_eq_rcView);
        // The add panel hides once saving is done, so counting waits for GONE instead of reading
        // the adapter at once.
        Launcher.runUntil(() -> adding.findViewById(R.id.favorite_view_rlAdd).getVisibility() == View.GONE);
        assertEquals(before + 1, addingList.getAdapter().getItemCount());
        EqualizerPreset added = presets.get(before);
        assertEquals("Mine", added.getName());
        assertEquals("Mine", app.database.presetDao().getById(added.id).getName());
    }
}
