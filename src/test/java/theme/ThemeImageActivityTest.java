/*
 * Takes the background-image picker from the side menu through theme settings, with native
 * graphics so that images are actually decoded and drawn. It picks a listed background, drags the
 * dim and blur sliders, and adds a photo from a gallery filled through MediaStore. It then applies
 * the choice: the settings must hold the saved copy of the photo along with the blur and dim
 * levels, the process must exit and relaunch, and the relaunched main screen paints the image with
 * the dim level as alpha on its content.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.ThemeImageActivity;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import app.popup.AppSettings;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeImageActivityTest {

    @Test
    public void pickBlurDimAndApplyRestartsIntoTheImage() throws Exception {
        ActivityController<MainActivityNew> main = Launcher.toMainScreen();
        // The folder whose images the picker lists; the copy gives it one more entry besides
        // bg_2.jpg.
        File bg = new File(Launcher.app().getFilesDir(), "source/bg");
        // a background that the remote config has downloaded beside the bundled ones
        Files.copy(new File(bg, "bg_2.jpg").toPath(), new File(bg, "downloaded.jpg").toPath());
        main.get().findViewById(R.id.view_slide_menu_theme).performClick();
        ActivityController<ThemeSettingsActivity> settings = Launcher.start(shadowOf(main.get()).getNextStartedActivity());
        settings.get().findViewById(R.id.activity_theme_settings_rlImage).performClick();
        ActivityController<ThemeImageActivity> picker = Launcher.start(shadowOf(settings.get()).getNextStartedActivity());
        ThemeImageActivity screen = picker.get();
        Launcher.run(0);

        RecyclerView list = screen.findViewById(R.id.activity_theme_image_rcView);
        // One add tile plus six images; position 0 is the add tile, as the later tap on it shows.
        assertEquals(1 + 6, list.getAdapter().getItemCount());
        ImageView preview = screen.findViewById(R.id.activity_theme_image_bgDemo);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Launcher.runUntil(() -> preview.getDrawable() != null);
        Launcher.run(0);
        // Afterwards position 2 is checked and position 1 is not.
        assertTrue(checked(list, 2) && !checked(list, 1));

        SeekBar dim = screen.findViewById(R.id.activity_theme_image_llOverlay_sb);
        drag(dim, 0.4f);
        // The dim level becomes the overlay alpha as progress / 100, so progress 40 gives 0.4.
        assertEquals(dim.getProgress() / 100f, screen.findViewById(R.id.activity_theme_image_overlay).getAlpha(), 0.001f);
        // Dragging to 0.4 of the track must land strictly between 30 and 50.
        assertTrue(dim.getProgress() > 30 && dim.getProgress() < 50);
        Drawable sharp = preview.getDrawable();
        SeekBar blur = screen.findViewById(R.id.activity_theme_image_llBlur_sb);
        drag(blur, 0.5f);
        // Blurring replaces the preview's drawable, so the wait ends once the drawable is a
        // different object.
        Launcher.runUntil(() -> preview.getDrawable() != sharp);

        // the add tile picks an image from the gallery
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tile starts a chooser, and the actual pick intent is carried inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Called once to get the library folder, and again after the photo is copied there; the
        // query below then expects at least one image row.
        File library = Launcher.installLibrary();
        Files.copy(new File(bg, "bg_4.jpg").toPath(), new File(library, "photo.jpg").toPath());
        Launcher.installLibrary();
        Uri photo;
        try (Cursor row = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // Builds the photo's content URI from the id of the first image row.
            photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
        // Delivers the result as if the gallery had returned OK with the photo's URI.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        File saved = new File(Launcher.app().getFilesDir(), "img");
        // Waits until files/img holds exactly one non-empty file, which is the app's copy of the
        // picked photo.
        Launcher.runUntil(() -> saved.list() != null && saved.list().length == 1 && saved.listFiles()[0].length() > 0);
        Launcher.run(0);
        // The picked photo takes the place of the listed background, so position 2 loses its
        // check.
        assertTrue(!checked(list, 2));

        screen.findViewById(R.id.activity_theme_image_actionbar_tvDone).performClick();
        screen.findViewById(R.id.activity_theme_image_cvReload).performClick();
        AppSettings settingsNow = AppSettings.getInstance();
        assertEquals(AppSettings.BackgroundType.IMAGE, settingsNow.getBackgroundType());
        // The stored path is the copy in files/img, not the gallery URI.
        assertEquals(saved.listFiles()[0].getPath(), settingsNow.getCustomImagePath());
        assertEquals(blur.getProgress(), settingsNow.getBlurLevel());
        assertEquals(dim.getProgress(), settingsNow.getOverlayLevel());
        // The exit must come within 400 ms of confirming.
        assertTrue(ThemeColorActivityTest.exitsAfter(400));
        Intent relaunch = ThemeColorActivityTest.restartIntent(screen);

        // the new process paints the image, dimmed, behind the main screen
        AppSettings.getInstance().load();
        ActivityController<MainActivityNew> restarted = Launcher.start(relaunch);
        Launcher.runUntil(() -> Launcher.onMainScreen(restarted.get())
                && shadowOf(restarted.get().getWindow()).getBackgroundDrawable() instanceof BitmapDrawable);
        ViewGroup content = restarted.get().findViewById(android.R.id.content);
        // The dim shows as the alpha of the content's first child, again progress / 100.
        assertEquals(dim.getProgress() / 100f, content.getChildAt(0).getAlpha(), 0.001f);
    }

    private static boolean checked(RecyclerView list, int position) {
        // A row counts as checked when its centre image has a drawable.
        ImageView center = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.activity_theme_image_item_ivCenter);
        return center.getDrawable() != null;
    }

    /**
     * The user's finger moves the slider's thumb to the given fraction of its track.
     */
    private static void drag(SeekBar bar, float fraction) {
        // The touch is at mid-height, and x is the fraction of the track inside the padding. For
        // example, with left and right padding of 10 and a width of 220, fraction 0.4 gives 10 +
        // 0.4 × 200 = 90.
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // The press starts at x 1, at the very start of the track; the move and release then carry
        // the thumb to x, with event times rising by 10 ms each.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }
}
