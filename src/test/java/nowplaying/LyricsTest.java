/*
 * Checks that the lyrics tab reads a timed .lrc file lying beside the playing song, and that the
 * editor opened from the tab saves the edited text. The .lrc file is written after the first song
 * starts but before the player opens, so the tab finds it when shown.
 */
package nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.EditLyrics;
import com.ixvodex.media.activity.PlayerActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.media.util.PlaybackController;
import app.popup.AppSettings;
import launch.Launcher;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    @Test
    public void lyricsTabReadsTheLrcBesideTheSongAndEditSavesTheText() throws Exception {
        NowPlaying.playFirstSong();
        String song = PlaybackController.getPath();
        // The song path loses its extension after the last dot: a path ending in a.mp3 gives a.lrc
        // in the same folder.
        File lrc = new File(song.substring(0, song.lastIndexOf('.')) + ".lrc");
        // The [ar:] tag is not a lyric line, and the timed lines are written out of order; the
        // expected text below drops the tag and sorts the lines by time, 1.50 s before 3.00 s.
        Files.write(lrc.toPath(), "[ar:Ann]\n[00:03.00]Second line\n[00:01.50]First line\n"
                .getBytes(StandardCharsets.UTF_8));
        PlayerActivity player = NowPlaying.tapMiniPlayer().get();
        ((TabLayout) player.findViewById(R.id.tabLayout2)).getTabAt(3).select();
        TextView lyrics = player.findViewById(R.id.lyrics_panel_tvLyrics);
        // The panel wraps the lines in a leading and a trailing newline.
        Launcher.runUntil(() -> lyrics.getText().toString().equals("\nFirst line\nSecond line\n"));

        // Edit opens the editor on the shown text; a larger font and the saved file
        player.findViewById(R.id.lyrics_panel_bottom_bar_edit).performClick();
        EditLyrics editor = NowPlaying.<EditLyrics>startNext(player).get();
        EditText text = editor.findViewById(R.id.activity_edit_lyrics_et);
        // The editor receives the lines without the panel's surrounding newlines.
        assertEquals("First line\nSecond line", text.getText().toString());
        float size = AppSettings.getInstance().getFontSize();
        editor.findViewById(R.id.activity_edit_lyrics_actionbar_ivIncrease).performClick();
        assertTrue(AppSettings.getInstance().getFontSize() > size);
        text.setText("Edited line");
        editor.findViewById(R.id.activity_edit_lyrics_actionbar_tvSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(100);
        assertTrue(editor.isFinishing());
        // The edit is kept under files/lyrics with the song's title and artist in the file name,
        // not in the .lrc file.
        File saved = new File(player.getFilesDir(), "lyrics/Alpha - Ann.txt");
        assertEquals("Edited line", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
