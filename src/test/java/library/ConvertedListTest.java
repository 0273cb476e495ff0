/*
 * Checks that a song placed in an AudioConverted folder and added to the media store is the only
 * entry of the drawer's converted list once the library is reloaded. Tapping that entry must send
 * a play command whose ids hold just its media store id. Screens.toMainScreen provides the
 * starting library and main screen, and Screens.endProcess runs after the test.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.AudioConverted;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import launch.Launcher;

/**
 * The drawer's list of converted audio: the songs in AudioConverted folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertedListTest {

    @After
    public void tearDown() throws Exception {
        Screens.endProcess();
    }

    @Test
    public void listsTheConvertedSongsAndTapPlaysThem() throws Exception {
        ActivityController<MainActivityNew> main = Screens.toMainScreen();
        App app = Launcher.app();
        // a converted song, as the converter leaves it: a file in Music/AudioConverted, in the
        // media store, and the library loaded again
        AudioData alpha = DataHolderNew.listMusicAllSorted.get(0);
        // The new file goes into an AudioConverted folder beside Alpha's folder, because the
        // parent of Alpha's parent is taken: for Alpha at A/B/alpha the result is
        // A/AudioConverted/echo.wav.
        File converted = new File(new File(alpha.getData()).getParentFile().getParentFile(), "AudioConverted/echo.wav");
        // Files.copy does not create missing parent folders, so the folder is made first; mkdirs
        // just returns false when it already exists.
        converted.getParentFile().mkdirs();
        // Without options Files.copy throws FileAlreadyExistsException if echo.wav is already
        // there.
        Files.copy(new File(alpha.getData()).toPath(), converted.toPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, converted.getPath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, converted.getName());
        values.put(MediaStore.Audio.Media.TITLE, "Echo");
        values.put(MediaStore.Audio.Media.DURATION, alpha.getDuration());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The returned uri carries the new row's id, which the play command is compared with at
        // the end.
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Launcher.loadLibrary(app);

        main.get().findViewById(R.id.view_slide_menu_audio_converted).performClick();
        Intent intent = Screens.started(main.get());
        assertEquals(AudioConverted.class.getName(), intent.getComponent().getClassName());
        Activity screen = Launcher.start(intent).get();
        RecyclerView list = screen.findViewById(R.id.activity_audio_converted_rcView);
        // A count of 1 means the library songs outside AudioConverted must not appear here.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Echo", ((TextView) Screens.row(list, 0).findViewById(R.id.list_audio_file_library_item_tvTitle)).getText().toString());
        Screens.row(list, 0).performClick();
        // ContentUris.parseId reads the id from the last path segment of the inserted uri.
        assertArrayEquals(new long[]{ContentUris.parseId(uri)}, Screens.nextPlayCommand().getLongArrayExtra("ids"));
    }
}
