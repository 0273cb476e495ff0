/*
 * Serves every lyrics source from a MockWebServer and points the app's four lyrics host settings
 * at it, then plays three songs in turn. Alpha is answered by the Google-style search page, Bravo
 * only by the lyrics site's search and song page, and Charlie by no source. Found text must land
 * in files/lyrics, and going back to Alpha must not ask the web again, which the alphaRequests
 * counter shows by staying at 1. Last, the Search dialog opens LyricsWebview, and text put on the
 * clipboard and confirmed there replaces the cached lyrics.
 */
package nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnolor.base.model.Settings;
import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.activity.LyricsWebview;
import com.ixvodex.media.activity.PlayerActivity;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import launch.Launcher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LyricsWebTest {
    /**
     * As a JUnit rule, the server is started before the test and shut down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * The lyrics sites as the parsing code reads them: Google shows Alpha's lyrics, the wiki has
     * no Bravo, the lyrics site finds Bravo by Ann; nothing has Charlie.
     */
    private final AtomicInteger alphaRequests = new AtomicInteger();
    /**
     * Routes on the exact path with its query string; a request that matches none of them gets a
     * 404.
     */
    private final Dispatcher sites = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath();
            // The only route that counts its hits, so the test can tell whether Alpha's lyrics
            // came from the cache or from the web.
            if (path.equals("/search?q=lyrics%20Alpha")) {
                alphaRequests.incrementAndGet();
                // A div with a data-lyricid attribute holding one span per line is what the parser
                // reads as the lyrics box.
                return page("<div data-lyricid=\"7\"><span>Line one</span><span>Line two</span></div>");
            } else if (path.equals("/search?q=lyrics%20Bravo")) {
                // A page with no lyrics box, so Bravo falls through to the next source.
                return page("<div>no lyrics box</div>");
            } else if (path.equals("/api.php?action=lyrics&artist=Ann&song=Bravo&fmt=xml")) {
                // An XML answer whose lyrics text is "Not found", so the wiki gives nothing for
                // Bravo either.
                return new MockResponse().setBody("<LyricsResult><lyrics>Not found</lyrics></LyricsResult>");
            } else if (path.equals("/search.php?q=Bravo")) {
                // The result row links through server.url, so following it brings the next request
                // back to this same server.
                return page("<div class=\"container main-page\"><div class=\"row\"><div class=\"col-xs-12 col-sm-10 "
                        + "col-sm-offset-1 col-md-8 col-md-offset-2 text-center\"><div class=\"panel\"><table><tbody><tr>"
                        + "<td class=\"text-left visitedlyr\"><a href=\"" + server.url("/lyrics/bravo.html")
                        + "\"><b>Bravo</b></a> by <b>Ann</b></td></tr></tbody></table></div></div></div></div>");
            } else if (path.equals("/lyrics/bravo.html")) {
                return page("<div class=\"container main-page\"><div class=\"row\"><div class=\"col-xs-12 col-lg-8 "
                        + "text-center\"><div class=\"ringtone\">Ad</div><div>Bravo sung</div></div></div></div>");
            }
            // Charlie matches no route, so every source answers 404 and the song is found nowhere.
            return new MockResponse().setResponseCode(404);
        }
    };

    /**
     * Wraps a fragment in html and body tags so it reads as a whole page.
     */
    private static MockResponse page(String body) {
        return new MockResponse().setBody("<html><body>" + body + "</body></html>");
    }

    /**
     * Reads a cached lyrics file as UTF-8; a missing file throws, which fails the test.
     */
    private static String cached(Context context, String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "lyrics/" + name + ".txt").toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void lyricsFromTheWebAreCachedAndSearchSavesCopiedText() throws Exception {
        server.setDispatcher(sites);
        NowPlaying.playFirstSong();
        for (String site : new String[]{"google", "fandom", "azlyrics", "tkaraoke"}) {
            // server.url("") ends in a slash, which is stripped so the app can append paths that
            // start with one: a base ending in :54321/ becomes one ending in :54321.
            Settings.getInstance().put("pref_key_lyrics_" + site + "_host", server.url("").toString().replaceAll("/$", ""));
        }
        PlayerActivity player = NowPlaying.tapMiniPlayer().get();
        ((TabLayout) player.findViewById(R.id.tabLayout2)).getTabAt(3).select();
        TextView lyrics = player.findViewById(R.id.lyrics_panel_tvLyrics);
        // repeat one (from all, through none), so that no song gives way to another while the web answers
        player.findViewById(R.id.fragment_player_ivRepeat).performClick();
        player.findViewById(R.id.fragment_player_ivRepeat).performClick();

        // Google's box of lyric lines, cached for the song
        Launcher.runUntil(() -> lyrics.getText().toString().equals("\nLine one\nLine two\n\n"));
        assertEquals("Line one\nLine two\n", cached(player, "Alpha - Ann"));

        // not on Google, not on the wiki: the lyrics site's search and page
        player.findViewById(R.id.btnNext).performClick();
        // run(500) lets the next song start; runUntil then waits for the fetch, which runs off the
        // main thread.
        Launcher.run(500);
        Launcher.runUntil(() -> lyrics.getText().toString().contains("Bravo sung"));
        // The panel shows exactly the cached text with a newline on each side.
        assertEquals("\n" + cached(player, "Bravo - Ann") + "\n", lyrics.getText().toString());

        // found nowhere
        player.findViewById(R.id.btnNext).performClick();
        Launcher.run(500);
        Launcher.runUntil(() -> lyrics.getText().toString().equals(player.getString(R.string.lyrics_panel_no_lyrics)));

        // the cached text comes back without asking the web
        player.findViewById(R.id.btnPrev).performClick();
        Launcher.run(500);
        player.findViewById(R.id.btnPrev).performClick();
        Launcher.run(500);
        Launcher.runUntil(() -> lyrics.getText().toString().equals("\nLine one\nLine two\n\n"));
        // Still one request for Alpha, so the second showing was read from files/lyrics.
        assertEquals(1, alphaRequests.get());

        // Search: the dialog with the title, then the web page; text copied there is saved
        player.findViewById(R.id.lyrics_panel_bottom_bar_search).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The search field is filled in with the playing song's title.
        assertEquals("Alpha", ((TextView) dialog.findViewById(R.id.lyrics_panel_dialog_et)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(0);
        Intent search;
        // Started intents are drained in order until the LyricsWebview one, since other activities
        // may have been asked for before it.
        do {
            search = shadowOf(player).getNextStartedActivity();
        } while (!search.getComponent().getClassName().equals(LyricsWebview.class.getName()));
        LyricsWebview web = Launcher.<LyricsWebview>start(search).get();
        WebView page = web.findViewById(R.id.lyrics_webview_webview);
        // The page gets the real Google search URL, with the space as a plus, not the mock host;
        // the shadow only records the URL.
        assertEquals("https://www.google.com/search?q=lyrics+Alpha", shadowOf(page).getLastLoadedUrl());
        ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("lyrics", "Copied words"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.lyrics_webivew_help2).getVisibility());
        // Yes takes the clipboard text as the lyrics and closes the page.
        web.findViewById(R.id.lyrics_webivew_help2_tvYes).performClick();
        assertTrue(web.isFinishing());
        // The copied words replace Alpha's earlier cached lines.
        assertEquals("Copied words", cached(player, "Alpha - Ann"));
    }
}
