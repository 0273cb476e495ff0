package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.Settings;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.adapter.ArtworkAdapter;
import app.adapter.ArtworkListener;
import app.adapter.GridSpacingItemDecoration;
import app.base.ThemeActivity;
import util.AppExecutor;
import util.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches the web for images of the "q" extra and shows the results four to a row. The tapped
 * image is returned as the "value" extra with RESULT_OK: a URL, or a base64 JPEG data URI as the
 * image search page inlines its first thumbnails.
 */
public class PickFromInternetArtwork extends ThemeActivity {

    /**
     * Settings key of the search host, so that a run can point the search at another server.
     */
    public static final String KEY_SEARCH_HOST = "artwork_search_host";
    /**
     * Used when the setting holds no host. The setting overrides it.
     */
    public static final String DEFAULT_SEARCH_HOST = "https://www.google.com";

    private ArtworkAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_artwork);

        // A missing query becomes an empty string, and the search still runs with it.
        final String query = getIntent().getStringExtra("q") == null ? "" : getIntent().getStringExtra("q");
        ((TextView) findViewById(R.id.activity_pick_artwork_actionbar_tvTitle)).setText(query);
        findViewById(R.id.activity_pick_artwork_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.activity_pick_artwork_pb);
        emptyView = findViewById(R.id.activity_pick_artwork_tvNoData);

        RecyclerView recyclerView = findViewById(R.id.activity_pick_artwork_rcView);
        // The results show four images to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(this));
        adapter = new ArtworkAdapter(this);
        adapter.setListener(new ArtworkListener() {
            @Override
            public void onArtworkClick(String artwork) {
                Intent data = new Intent();
                data.putExtra("value", artwork);
                // The caller gets the tapped image as a URL or as an inline data URI, just as the
                // page gave it.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);

        search(query);
    }

    /**
     * Reads the image search page off the UI thread and keeps the images it shows, in page order.
     */
    private void search(final String query) {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The host is read on the UI thread, before the background work starts.
        final String host = Settings.getInstance().get(KEY_SEARCH_HOST, DEFAULT_SEARCH_HOST);
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> images = new ArrayList<>();
                try {
                    // The query is URL-encoded as UTF-8. A timeout after 10000 ms, or any other
                    // failure, is logged and ends with an empty result.
                    Document doc = Jsoup.connect(host + "/search?tbm=isch&q=" + URLEncoder.encode(query, "UTF-8"))
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36")
                            .timeout(10000)
                            .get();
                    for (Element img : doc.select("img")) {
                        String src = img.attr("src");
                        // When src is not an inline JPEG and the tag has data-src, the data-src
                        // value is taken instead.
                        if (!src.startsWith("data:image/jpeg;base64,") && img.hasAttr("data-src")) {
                            src = img.attr("data-src");
                        }
                        // Images of the page itself, given by relative paths such as the logo,
                        // and inline images other than JPEG placeholders are left out.
                        if ((src.startsWith("http") || src.startsWith("data:image/jpeg;base64,")) && !images.contains(src)) {
                            // Each image is kept once, at the first position it appears.
                            images.add(src);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("artwork search " + e.getMessage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may be gone when the search ends, and then its views are left
                        // alone.
                        if (isDestroyed()) return;
                        progressBar.setVisibility(View.GONE);
                        // The adapter's own list is refilled in place, and the empty view shows
                        // when nothing was found.
                        adapter.getItems().clear();
                        adapter.getItems().addAll(images);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(images.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
