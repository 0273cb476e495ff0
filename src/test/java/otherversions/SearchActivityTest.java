/*
 * Drives the search screen against a local server. It points the remote config and the suggestion
 * setting at that server, writes two watched videos, and queues one failing reply and one good
 * reply before any typing. The test then checks four things: the requests the server got, the two
 * result pages (server results on the first, watched videos on the second), the saved search
 * terms, and that a second visit lists those terms and searches again on a tap. Each screen is
 * started through OnlineVideos so that tearDown can close it.
 */
package otherversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ixvodex.media.activity.SearchActivity;
import com.ixvodex.media.app.App;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import launch.Launcher;
import lib.player.app.adapter.SearchPagerAdapter;
import lib.player.app.search.SearchResultFragment;
import lib.player.app.search.SuggestionHistory;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Replies go out in the order they were queued, and takeRequest returns requests in the order
     * they came in. So each enqueue must come before the typing or tap that uses it.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Screens are closed first, then the server is shut, then BaseConfig is dropped so that
        // the next test in this process reads its own config.
        OnlineVideos.closeScreens();
        server.shutdown();
        OnlineVideos.resetConfig();
    }

    /**
     * The results list of a search page; getView is called without a null check, so the fragment's
     * view must already exist.
     */
    private static RecyclerView page(SearchResultFragment fragment) {
        return fragment.getView().findViewById(R.id.fragment_search_page_rcView);
    }

    /**
     * Reads false while the fragment has no view yet, so runUntil can poll it before the page is
     * built.
     */
    private static boolean noData(SearchResultFragment fragment) {
        return fragment.getView() != null && fragment.getView().findViewById(R.id.fragment_search_page_tvNoData).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typingSearchesTheServerAndTheWatchedVideosAndKeepsTheTerms() throws Exception {
        App app = OnlineVideos.newProcess();
        OnlineVideos.useServer(app, server);
        OnlineVideos.writeHistory(app, "lo1", "x2");
        // The reply to "lo": status 500 with no body.
        server.enqueue(new MockResponse().setResponseCode(500));
        // The reply to "lo1": two videos, z9 and y8, which is why the first page is expected to
        // hold 2 items.
        server.enqueue(new MockResponse().setBody("{\"items\":" + new Gson().toJson(OnlineVideos.videos("z9", "y8")) + "}"));
        SearchActivity screen = OnlineVideos.start(new Intent(app, SearchActivity.class));
        EditText input = screen.findViewById(R.id.activity_search_actionbar_etSearch);
        SearchPagerAdapter pages = (SearchPagerAdapter) ((ViewPager) screen.findViewById(R.id.activity_search_vp)).getAdapter();
        Launcher.run(0);
        assertTrue(input.isFocused());

        // a server error shows "no data" and leaves the search usable
        input.setText("lo");
        Launcher.runUntil(() -> noData(pages.getFirstFragment()));
        input.setText("lo1");
        Launcher.runUntil(() -> page(pages.getFirstFragment()).getAdapter().getItemCount() == 2);
        assertEquals("/android/apps/parse_html/search.php?q=lo", server.takeRequest().getPath());
        assertEquals("/android/apps/parse_html/search.php?q=lo1", server.takeRequest().getPath());
        RecyclerView watched = page(pages.getSecondFragment());
        // Of the watched ids lo1 and x2, the test expects one match for "lo1" on the second page.
        Launcher.runUntil(() -> watched.getAdapter().getItemCount() == 1);
        assertFalse(noData(pages.getFirstFragment()));

        String terms = FileUtils.readFile(new File(app.getFilesDir(), "youtube/historySuggestion.txt"));
        // Kept newest first: "lo1" was typed after "lo", so it leads the list.
        assertEquals(Arrays.asList("lo1", "lo"), new Gson().fromJson(terms, SuggestionHistory.class).getItems());

        // the next visit offers the kept terms, newest first; a tap searches it again
        SearchActivity again = OnlineVideos.start(new Intent(app, SearchActivity.class));
        RecyclerView suggestions = again.findViewById(R.id.activity_search_rcView);
        // One suggestion row for each of the two kept terms.
        Launcher.runUntil(() -> suggestions.getChildCount() == 2);
        assertEquals("lo1", ((TextView) suggestions.getChildAt(0).findViewById(R.id.list_text_item_tv)).getText().toString());
        // Queued before the tap so that a reply is ready for the search the tap sends.
        server.enqueue(new MockResponse().setBody("{\"items\":" + new Gson().toJson(OnlineVideos.videos("w7")) + "}"));
        suggestions.getChildAt(0).performClick();
        // The suggestion list is hidden right after the tap, before any reply arrives.
        assertEquals(View.GONE, suggestions.getVisibility());
        SearchPagerAdapter againPages = (SearchPagerAdapter) ((ViewPager) again.findViewById(R.id.activity_search_vp)).getAdapter();
        // The view check comes first because the new screen's page fragment may not be built yet
        // when polling starts.
        Launcher.runUntil(() -> againPages.getFirstFragment().getView() != null && page(againPages.getFirstFragment()).getAdapter().getItemCount() == 1);
        assertEquals("/android/apps/parse_html/search.php?q=lo1", server.takeRequest().getPath());
    }
}
