/*
 * Runs the add-video screen against a MockWebServer. Typing shows suggestions from the completion
 * endpoint, tapping a suggestion runs a search, and the ticked result is saved into an existing
 * playlist. The dispatcher answers two paths and sends 404 for every other. The playlist is built
 * by hand and already holds video a1, so after a process restart it must list a1 then z9. tearDown
 * closes the screens, shuts the server down and resets config.
 */
package otherversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.AddVideoToPlaylist;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.model.ScanSetting;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.data.DataTestSupport;
import common.media.base.data.model.VideoInfo;
import launch.Launcher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AddVideoToPlaylistTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        OnlineVideos.closeScreens();
        server.shutdown();
        OnlineVideos.resetConfig();
    }

    /**
     * row is a child index among the laid-out views, not an adapter position, so it only reaches
     * rows currently on screen.
     */
    private static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.list_text_item_tv)).getText().toString();
    }

    @Test
    public void suggestsSearchesAndSavesTheTickedVideos() throws Exception {
        App app = OnlineVideos.newProcess();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Suggestions are answered only for a completion path ending in q=ze. The body is
                // a JSON array of the typed text followed by the suggestion list.
                if (request.getPath().startsWith("/complete/search?") && request.getPath().endsWith("&q=ze")) {
                    return new MockResponse().setBody("[\"ze\",[\"zed one\",\"zed two\"]]");
                }
                // The search path must match exactly, with the tapped suggestion encoded as
                // q=zed+two.
                if (request.getPath().equals("/android/apps/parse_html/search.php?q=zed+two")) {
                    // a video without a duration is not offered
                    return new MockResponse().setBody("{\"items\":[{\"id\":\"z9\",\"title\":\"Zed\",\"duration\":\"3:00\"},"
                            + "{\"id\":\"y8\",\"title\":\"Live\",\"duration\":\"0\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The app is pointed at the server before the screen opens, so its first requests already
        // reach the dispatcher.
        OnlineVideos.useServer(app, server);
        ScanSetting playlist = new ScanSetting();
        playlist.setName("Videos");
        // The id returned by insert is stored on the playlist before it joins the list from
        // getList. The screen is then opened with that id as playlistId.
        playlist.id = app.database.playlistDao().insert(playlist);
        playlist.dao = app.database.playlistDao();
        ScanSetting.getList(playlist.dao, app).add(playlist);
        playlist.addItems(app, OnlineVideos.videos("a1"));

        AddVideoToPlaylist screen = OnlineVideos.start(new Intent(app, AddVideoToPlaylist.class)
                .putExtra("playlistId", playlist.id));
        RecyclerView list = screen.findViewById(R.id.activity_add_video_rcView);
        Launcher.runUntil(() -> list.getChildCount() == 1);
        EditText input = screen.findViewById(R.id.activity_add_video_actionbar_et);
        input.requestFocus();
        input.setText("ze");
        // Two suggestions arrive, and child 1 must be "zed two", the only text whose search the
        // dispatcher answers.
        Launcher.runUntil(() -> list.getChildCount() == 2 && text(list, 1).equals("zed two"));

        list.getChildAt(1).performClick();
        // Only one item is listed, since Live is dropped. The wait also needs a video title view,
        // so a suggestion row still on screen does not satisfy it.
        Launcher.runUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.list_video_item_tvTitle) != null);
        assertEquals("Zed", ((TextView) list.getChildAt(0).findViewById(R.id.list_video_item_tvTitle)).getText().toString());
        list.getChildAt(0).performClick();
        Launcher.run(1000);
        TextView add = screen.findViewById(R.id.activity_add_video_tvAdd);
        // The add label must contain 2, matching the two videos the playlist ends with; the label
        // text is the failure message.
        assertTrue(add.getText().toString(), add.getText().toString().contains("2"));
        add.performClick();

        // The saved playlist is read back after restartProcess, so the checks go through getAll
        // and getVideos. Its order must be a1 before z9.
        DataTestSupport.restartProcess();
        ArrayList<ScanSetting> saved = ScanSetting.getAll(app.database.playlistDao(), app, true);
        assertEquals(1, saved.size());
        ArrayList<VideoInfo> videos = saved.get(0).getVideos(app);
        assertEquals(2, videos.size());
        assertEquals("a1", videos.get(0).getId());
        assertEquals("z9", videos.get(1).getId());
    }
}
