/*
 * Drives the full-screen player under Robolectric, with native graphics and the VisualizerHost
 * shadow, after the first song has been started and an artwork PNG has been written for it. The
 * player is opened from the mini player, and each control is then clicked in turn. Each result is
 * checked through PlaybackController, the Setting singleton, the playlist DAO or Robolectric
 * shadows. The steps share one playing queue and must run in this order: the favourite, playlist
 * and artist checks rely on Alpha being current again after the previous-button step.
 */
package nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import app.data.Playlist;
import app.data.Setting;
import app.media.util.MediaUtils2;
import app.media.util.PlaybackController;
import launch.Launcher;

/**
 * NATIVE graphics mode makes Bitmap.compress and Canvas drawing produce real pixels, and the
 * VisualizerHost shadow makes Visualizer.getCaptureSizeRange return 128 to 1024.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VisualizerHost.class)
public class PlayerScreenTest {

    @Test
    public void playerScreenFromTheMiniPlayer() throws Exception {
        NowPlaying.playFirstSong();
        App app = Launcher.app();
        // the first song has artwork that the user set
        File art = new File(app.getFilesDir(), "img/ext_" + PlaybackController.getCurrentAudioId() + ".png");
        // mkdirs is needed because FileOutputStream throws FileNotFoundException when the img
        // folder does not exist yet.
        art.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(art)) {
            // A blank 64x64 ARGB bitmap saved at quality 100 is enough for a decodable PNG, and
            // its pixels are never checked.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayerActivity player = NowPlaying.tapMiniPlayer().get();
        TextView title = player.findViewById(R.id.fragment_player_actionbar_tvTitle);
        assertEquals("Alpha", title.getText().toString());
        // The artist label carries a trailing " >", while the name extra checked at the end is the
        // bare "Ann".
        assertEquals("Ann >", ((TextView) player.findViewById(R.id.rotate_album_tvArtist)).getText().toString());

        // the disc turns and the blurred art lies behind while playing
        Launcher.runUntil(() -> player.findViewById(R.id.imgAlbum).getAnimation() != null);
        Launcher.runUntil(() -> ((ImageView) player.findViewById(R.id.fragment_player_ivBg)).getDrawable() != null);

        // play/pause, next, previous
        player.findViewById(R.id.btnPlayPause).performClick();
        // Playback is running at this point, so the first click pauses and the second resumes, and
        // the two asserts check a toggle.
        assertFalse(PlaybackController.isPlaying());
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(PlaybackController.isPlaying());
        player.findViewById(R.id.btnNext).performClick();
        // The title changes only after the launcher runs, and the 500 ms lets it go from Alpha to
        // Bravo before the check.
        Launcher.run(500);
        assertEquals("Bravo", title.getText().toString());
        // a song without art turns the plain disc
        Launcher.runUntil(() -> player.findViewById(R.id.imgAlbum).getAnimation() != null);
        player.findViewById(R.id.btnPrev).performClick();
        Launcher.run(500);
        assertEquals("Alpha", title.getText().toString());

        // a finger puts the seek bar's thumb at three quarters of its track
        SeekBar seekBar = player.findViewById(R.id.fragment_player_seekbar);
        // Touch x is the left padding plus 75% of the track between the paddings. With a width of
        // 400 and paddings of 20 and 20, x = 20 + 360 * 0.75 = 290, and y is the vertical middle.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.75f;
        float y = seekBar.getHeight() / 2f;
        Launcher.touch(seekBar, MotionEvent.ACTION_DOWN, x, y);
        Launcher.touch(seekBar, MotionEvent.ACTION_UP, x, y);
        Launcher.run(0);
        // The position must land at three quarters of the duration within 200 ms: a duration of
        // 240000 ms gives 180000 ± 200.
        assertEquals(PlaybackController.getDuration() * 3 / 4, PlaybackController.getPosition(), 200);

        // shuffle on, repeat one, all, none
        Setting setting = Setting.getInstance(app.database.settingDao());
        player.findViewById(R.id.fragment_player_ivShuffle).performClick();
        assertEquals(1, setting.shuffleMode);
        for (int i = 0; i < 3; i++) {
            // The expected mode follows the cycle 1 to 2, 2 to 0 and anything else to 1. Starting
            // from 0, three clicks give 1, 2 and 0, ending where they began.
            int next = setting.repeatMode == 1 ? 2 : setting.repeatMode == 2 ? 0 : 1;
            player.findViewById(R.id.fragment_player_ivRepeat).performClick();
            assertEquals(next, setting.repeatMode);
        }

        // the heart puts the song in the favourites
        player.findViewById(R.id.rotate_album_ivFavorite).performClick();
        // The id is turned into a String because it is looked up with contains in the collection
        // that getFavoriteIds returns.
        String alpha = String.valueOf(PlaybackController.getCurrentAudioId());
        // Favourite changes are awaited rather than asserted at once. The null check covers the
        // time before any favourites list exists.
        NowPlaying.await(() -> app.database.playlistDao().getFavoriteIds() != null
                && app.database.playlistDao().getFavoriteIds().contains(alpha));
        player.findViewById(R.id.rotate_album_ivFavorite).performClick();
        NowPlaying.await(() -> !app.database.playlistDao().getFavoriteIds().contains(alpha));

        // add to a playlist picked in the dialog, then remove from it
        player.findViewById(R.id.fragment_player_actionbar_ivAddPlaylist).performClick();
        // The picker is the latest dialog, and clicking item 0 picks the first listed playlist.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        assertNotNull(Playlist.findPlaylistContaining(app.currentAudio));
        // A second tap on the same button is expected to take the song out again, so the button
        // toggles membership.
        player.findViewById(R.id.fragment_player_actionbar_ivAddPlaylist).performClick();
        assertNull(Playlist.findPlaylistContaining(app.currentAudio));

        // the bars are drawn from the visualizer of the playing session
        Field field = MediaUtils2.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        AtomicInteger captures = new AtomicInteger();
        ((ShadowVisualizer) shadowOf((Visualizer) field.get(null))).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                captures.incrementAndGet();
                return Visualizer.SUCCESS;
            }
        });
        View bars = player.findViewById(R.id.vsFakePlayer);
        // One draw onto a 100x100 bitmap must request exactly one capture from the playing
        // session's visualizer.
        bars.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(1, captures.get());

        // the tabs page through the queue, art, equalizer and lyrics
        TabLayout tabs = player.findViewById(R.id.tabLayout2);
        ViewPager pager = player.findViewById(R.id.informationPager);
        // Tabs are selected from 3 down to 0, so every select moves the pager even if it opened on
        // page 0. Tab i must show pager item i.
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            assertEquals(i, pager.getCurrentItem());
        }

        // the artist link lists the artist's songs
        player.findViewById(R.id.rotate_album_tvArtist).performClick();
        // The artist tap starts ListMusicActivity with the plain artist name in the name extra.
        Intent artist = shadowOf(player).getNextStartedActivity();
        assertEquals(ListMusicActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Ann", artist.getStringExtra("name"));
    }
}
