package nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.service.MediaPlaybackService;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.data.DataTestSupport;
import app.data.Setting;
import launch.Launcher;

/**
 * On a phone's screen: Robolectric's default 320x470 leaves the band sliders no height beside the knobs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerHost.class, qualifiers = "w411dp-h891dp")
public class EqualizerTest {

    private static PlayerActivity equalizerTab() throws Exception {
        PlayerActivity player = NowPlaying.openPlayer().get();
        ((TabLayout) player.findViewById(R.id.tabLayout2)).getTabAt(2).select();
        Launcher.run(1000);
        return player;
    }

    private static <T> T effect(String name) throws Exception {
        // The effects are private fields of the running service, so they are read by reflection.
        Field field = MediaPlaybackService.class.getDeclaredField(name);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        T effect = (T) field.get(MediaPlaybackService.instance);
        return effect;
    }

    /** The level of the device band nearest 60 Hz, in millibels. */
    private static short bass60() throws Exception {
        // Band 0 is the one centered on 60 Hz in EqualizerHost.
        return EqualizerTest.<Equalizer>effect("equalizer").getBandLevel((short) 0);
    }

    /** The user drags the band's thumb to the height, from 0 (bottom) to 1 (top), and lets go. */
    private static void dragBand(View band, float height) {
        // y is measured within the padding: height 1 touches the top of the track and 0.5 its
        // middle.
        float y = band.getPaddingTop() + (band.getHeight() - band.getPaddingTop() - band.getPaddingBottom()) * (1 - height);
        Launcher.touch(band, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, y);
        Launcher.touch(band, MotionEvent.ACTION_UP, band.getWidth() / 2f, y);
        Launcher.run(100);
    }

    /** The user taps the knob's plus button; the knob reports its value when it is drawn. */
    private static void tapPlus(View knob) {
        // The knob works out its geometry and reports its value only when drawn: it is drawn once
        // so the touch lands on the button, and again so the new value is reported.
        Canvas canvas = new Canvas(Bitmap.createBitmap(knob.getWidth(), knob.getHeight(), Bitmap.Config.ARGB_8888));
        knob.draw(canvas);
        // The button is 20 dp. It sits at 1.8125 × half the width less half a button across, and
        // half a button above the bottom edge.
        float button = 20 * knob.getResources().getDisplayMetrics().density;
        float x = knob.getWidth() / 2f * 1.8125f - button / 2;
        float y = knob.getHeight() - button / 2;
        Launcher.touch(knob, MotionEvent.ACTION_DOWN, x, y);
        Launcher.touch(knob, MotionEvent.ACTION_UP, x, y);
        knob.draw(canvas);
    }

    private static View preset(PlayerActivity player, int position) {
        RecyclerView strip = player.findViewById(R.id.equalizer_settings_rcView);
        // Scrolled first, because only bound rows have a view holder and the strip may hold more
        // rows than fit on screen.
        strip.scrollToPosition(position);
        Launcher.run(100);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void equalizerTabChangesTheServiceEffectsAndSurvivesARestart() throws Exception {
        PlayerActivity player = equalizerTab();
        Setting setting = Setting.getInstance(null);
        View band60 = player.findViewById(R.id.eq60);

        // a band moved off every preset makes the Custom preset, last in the strip
        dragBand(band60, 1);
        // The strip holds presets 0 to 15, so Custom appears at 16.
        assertEquals(16, setting.eqPreset);
        assertEquals(1000, bass60());
        assertEquals("Custom", ((TextView) preset(player, 16).findViewById(R.id.equalizer_item_tv)).getText().toString());
        // moved back onto Normal, the Custom preset goes and Normal is selected
        dragBand(band60, 0.5f);
        assertEquals(0, bass60());
        assertEquals(0, setting.eqPreset);
        // Custom is not stored: the table still holds its 16 presets.
        assertEquals(16, Launcher.app().database.presetDao().getAll().length);

        // the save icon names the Custom preset; "Custom" itself is refused
        dragBand(band60, 1);
        player.findViewById(R.id.equalizer_settings_ivIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NowPlaying.fillDialog(dialog, R.id.favorite_view_rlAdd_et, "Custom", R.id.favorite_view_rlAdd_tvOk);
        assertTrue(dialog.isShowing());
        NowPlaying.fillDialog(dialog, R.id.favorite_view_rlAdd_et, "Mine", R.id.favorite_view_rlAdd_tvOk);
        // the icon of a named preset renames it
        player.findViewById(R.id.equalizer_settings_ivIcon).performClick();
        NowPlaying.fillDialog(ShadowDialog.getLatestDialog(), R.id.favorite_view_rlAdd_et, "Mine 2", R.id.favorite_view_rlAdd_tvOk);

        // Rock from the strip, bass and treble one step up
        preset(player, 7).performClick();
        Launcher.run(1000);
        // Rock sets the 60 Hz band to 500 mB.
        assertEquals(500, bass60());
        tapPlus(player.findViewById(R.id.bassGain));
        tapPlus(player.findViewById(R.id.trebleGain));
        // One plus step on each knob is a strength of 100.
        assertEquals(100, EqualizerTest.<BassBoost>effect("bassBoost").getRoundedStrength());
        assertEquals(100, EqualizerTest.<Virtualizer>effect("virtualizer").getRoundedStrength());

        // a new process plays with the same effects and lists the renamed preset
        NowPlaying.await(() -> {
            Setting saved = Launcher.app().database.settingDao().getSetting();
            return saved.eqPreset == 7 && saved.bassGain == 1 && saved.trebleGain == 1;
        });
        DataTestSupport.restartProcess();
        player = equalizerTab();
        assertEquals(500, bass60());
        assertEquals(100, EqualizerTest.<BassBoost>effect("bassBoost").getRoundedStrength());
        assertEquals(100, EqualizerTest.<Virtualizer>effect("virtualizer").getRoundedStrength());
        // The renamed preset keeps position 16.
        View mine = preset(player, 16);
        assertEquals("Mine 2", ((TextView) mine.findViewById(R.id.equalizer_item_tv)).getText().toString());

        // the icon of the named preset deletes it; the one before it is selected
        mine.performClick();
        player.findViewById(R.id.equalizer_settings_ivIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.favorite_view_rlAdd_tvDelete).performClick();
        Launcher.run(1000);
        // Deleting the preset takes the table back to 16 rows and selects preset 15, whose 60 Hz
        // level is 200 mB.
        assertEquals(16, Launcher.app().database.presetDao().getAll().length);
        assertEquals(15, Setting.getInstance(null).eqPreset);
        assertEquals(200, bass60());
    }
}
