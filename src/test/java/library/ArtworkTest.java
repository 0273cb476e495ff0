/*
 * Tests the artwork menu on the main screen's album and song lists. Each test starts from
 * Screens.toMainScreen and ends in Screens.endProcess. The local path clicks through the popups,
 * hands back a picked PNG as Android would through answer, waits for the copy under img/ and
 * checks that an album screen shows it before reset deletes it. The internet path points the
 * search host at a MockWebServer that serves a results page and images, opens the picker the menu
 * asks for, picks its only image and hands the picker's result back, then checks that the song's
 * art file is written and recorded.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.Settings;
import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PickFromInternetArtwork;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import launch.Launcher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import ui.home.AlbumsPageView;
import ui.home.SongListView;

/**
 * The artwork menu: a local image or one found on the internet becomes the art of an album or a
 * song, and reset takes it away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkTest {
    private ActivityController<MainActivityNew> main;
    /**
     * Created only in the internet test, which is why tearDown checks it for null.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        main = Screens.toMainScreen();
    }

    @After
    public void tearDown() throws Exception {
        Screens.endProcess();
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * A real 64×64 red PNG, so whatever the app decodes from the picked file or the server gets
     * valid image bytes.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The screen gets the result of the screen it started for one, as Android hands it back.
     */
    private void answer(int resultCode, Intent data) {
        // Taking the request removes it from the queue, and receiveResult delivers the result for
        // that request's intent to the main screen.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void localImageBecomesTheAlbumArtAndResetRemovesIt() throws Exception {
        ((TabLayout) main.get().findViewById(R.id.fragment_home_tablayout)).getTabAt(2).select();
        // Tab 2 holds the albums page; idling the looper lets its views be built before they are
        // searched.
        ShadowLooper.idleMainLooper();
        // The albums page is found in the window and then its first RecyclerView, both depth
        // first.
        RecyclerView albums = Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), AlbumsPageView.class), RecyclerView.class);
        // Row 0 is the album the test later names First.
        Screens.row(albums, 0).findViewById(R.id.album_item_ivMore).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_item234_artwork).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_artwork_local).performClick();

        // The file is handed back as a file Uri in the result, as a gallery pick would return it.
        File picked = new File(main.get().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png());
        }
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File art = new File(main.get().getFilesDir(), "img/ext_album_First.png");
        // The art is saved as img/ext_album_<album name>.png; runUntil keeps the looper and
        // background threads going until it appears.
        Launcher.runUntil(art::exists);

        // Type 3 with the name First opens that album's list, whose header shows the art once its
        // drawable is set.
        Activity album = Launcher.start(new Intent(main.get(), ListMusicActivity.class).putExtra("type", 3).putExtra("name", "First")).get();
        ImageView header = album.findViewById(R.id.fragment_list_music_ivArt);
        Launcher.runUntil(() -> header.getDrawable() != null);

        Screens.row(albums, 0).findViewById(R.id.album_item_ivMore).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_item234_artwork).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_artwork_reset).performClick();
        // Checked right after the click without running the looper, so reset must delete the file
        // within the click itself.
        assertFalse(art.exists());
    }

    @Test
    public void imageFoundOnTheInternetBecomesTheSongArt() throws Exception {
        server = new MockWebServer();
        // Started by hand so its URLs exist before the page and the dispatcher are built.
        server.start();
        String cover = server.url("/cover.png").toString();
        // The page holds a relative logo path and the absolute cover URL.
        final String page = "<html><body><img src=\"/logo.png\"><img src=\"" + cover + "\"></body></html>";
        final byte[] image = png();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Search requests get the page; every other path gets the PNG with an image
                // content type.
                if (request.getPath().startsWith("/search")) {
                    return new MockResponse().setBody(page);
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
            }
        });
        Settings.getInstance().put(PickFromInternetArtwork.KEY_SEARCH_HOST, server.url("").toString().replaceAll("/$", ""));

        RecyclerView songs = Launcher.find(Launcher.find(main.get().getWindow().getDecorView(), SongListView.class), RecyclerView.class);
        Screens.row(songs, 0).findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_local_artwork).performClick();
        Screens.popup().findViewById(R.id.view_popup_window_artwork_internet).performClick();
        // Peeking leaves the request queued, so answer can take it once the picker has chosen.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).peekNextStartedActivityForResult();
        assertEquals("album First", request.intent.getStringExtra("q"));

        Activity picker = Launcher.start(request.intent).get();
        // The query album First reaches the server form-encoded as album+First.
        assertEquals("/search?tbm=isch&q=album+First", server.takeRequest().getPath());
        RecyclerView images = picker.findViewById(R.id.activity_pick_artwork_rcView);
        // The test expects the picker to list exactly one image from the page.
        Launcher.runUntil(() -> images.getAdapter().getItemCount() == 1);
        Screens.row(images, 0).performClick();
        // Clicking a row sets the picker's result, with the chosen image URL under value.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(cover, result.getStringExtra("value"));

        answer(shadowOf(picker).getResultCode(), result);
        // The first song of the sorted list is the one whose row was used; its art file is named
        // by its id, and its album art becomes that file's path.
        AudioData alpha = DataHolderNew.listMusicAllSorted.get(0);
        File art = new File(main.get().getFilesDir(), "img/ext_" + alpha.getId() + ".png");
        Launcher.runUntil(art::exists);
        assertEquals(art.getPath(), alpha.getAlbumArt());
    }
}
