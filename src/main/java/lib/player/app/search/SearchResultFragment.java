/*
 * Runs a search for the page's source on an AsyncTask and fills the page's list with the results.
 * The source is read from the fragment arguments. setQuery may be called before or after the view
 * exists: before, onCreateView starts the search; after, it starts at once. Each new search
 * cancels the one still running. play hands the shown results to App as the playing list and
 * starts the overlay service, but asks for the overlay permission first when it is missing.
 */
package lib.player.app.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alnolor.base.model.BaseConfig;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;

import app.billing.ScreenSize;
import common.media.base.data.model.VideoInfo;
import lib.media.common.adapter.OnItemClickListener;
import lib.media.common.adapter.VideoAdapter;
import lib.media.common.model.SearchResponse;
import lib.media.common.model.VideoItem;
import lib.player.app.youtube.HistoryData;
import util.FileUtils;
import util.Logger;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * A result page of the search screen: the videos that the search endpoint finds for the query,
 * or the watched videos whose title holds it. A tap plays the list from that video in the
 * floating player.
 */
public class SearchResultFragment extends Fragment {
    public static final int SOURCE_ONLINE = 0;
    public static final int SOURCE_HISTORY = 1;

    /**
     * Starts empty, so a freshly created page shows no search until a query is set.
     */
    private String query = "";
    private RecyclerView recyclerView;
    private TextView noDataView;
    private ArrayList<VideoItem> results = new ArrayList<>();
    private VideoAdapter adapter;
    /**
     * The search still running, if any; it is kept so the next search can cancel it.
     */
    private SearchTask task;

    /**
     * The source is stored in the arguments so it survives the fragment being recreated by the
     * system.
     */
    public static SearchResultFragment newInstance(int source) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    public int getSource() {
        // Falls back to online when the arguments are missing or have no "source" key.
        return getArguments() != null ? getArguments().getInt("source", SOURCE_ONLINE) : SOURCE_ONLINE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_page, container, false);
        noDataView = v.findViewById(R.id.fragment_search_page_tvNoData);
        recyclerView = v.findViewById(R.id.fragment_search_page_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoAdapter(getContext(), results, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, float x, float y, float w, float h) {
                play(position);
            }
        });
        recyclerView.setAdapter(adapter);
        // A query set before the page was drawn is searched now.
        if (!TextUtils.isEmpty(query)) {
            search();
        }
        return v;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
        // Before onCreateView runs, recyclerView is null, so the search waits there for the stored
        // query.
        if (recyclerView != null) {
            search();
        }
    }

    private void search() {
        if (task != null) {
            // A cancelled AsyncTask delivers its result to onCancelled rather than onPostExecute,
            // so a slower earlier query cannot overwrite newer results.
            task.cancel(true);
        }
        task = new SearchTask(this, query, getSource(), new File(getContext().getFilesDir().getPath() + "/youtube/history.txt"));
        task.execute();
    }

    private void play(int position) {
        // Drawing overlays needs a runtime grant from API 23 on. Without it this opens the
        // permission screen and does not play, so the user has to tap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            startActivity(new Intent(getContext(), RequestDrawPermission.class));
            return;
        }
        ArrayList<VideoInfo> videos = new ArrayList<>();
        for (VideoItem item : results) {
            videos.add(item.getVideo());
        }
        // The whole result list becomes the playing list, and the tapped index is where playback
        // starts.
        App.getInstance().setPlayingList(videos, position);
        getContext().startService(new Intent(getContext(), OverlayServiceYoutube.class));
    }

    /**
     * The class is static and holds the fragment only weakly, so an unfinished search does not
     * keep a closed page in memory.
     */
    static class SearchTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        private WeakReference<SearchResultFragment> fragmentRef;
        private String query;
        private int source;
        private File historyFile;

        SearchTask(SearchResultFragment fragment, String query, int source, File historyFile) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.query = query;
            this.source = source;
            this.historyFile = historyFile;
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {
            ArrayList<VideoItem> list = new ArrayList<>();
            // An empty query returns an empty list, which onPostExecute turns into the no-data
            // view.
            if (TextUtils.isEmpty(query)) {
                return list;
            }
            try {
                if (source == SOURCE_ONLINE) {
                    ArrayList<String> hosts = BaseConfig.getInstance().getList_host();
                    // Picks one configured host at random; with three hosts, nextInt(3) gives 0 to
                    // 2. An empty host list makes nextInt throw, and the catch below turns that
                    // into an empty result. URLEncoder encodes a space as '+'.
                    String url = hosts.get(new Random().nextInt(hosts.size())) + "/android/apps/parse_html/search.php?q=" + URLEncoder.encode(query, "UTF-8");
                    Response response = ScreenSize.getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    // A non-2xx response leaves the list empty.
                    if (response.isSuccessful()) {
                        SearchResponse searchResponse = new Gson().fromJson(response.body().string(), SearchResponse.class);
                        if (searchResponse != null) {
                            for (VideoInfo video : searchResponse.getItems()) {
                                list.add(new VideoItem(video, false));
                            }
                        }
                    }
                } else if (historyFile.exists()) {
                    HistoryData data = new Gson().fromJson(FileUtils.readFile(historyFile), HistoryData.class);
                    // Both sides are lowercased with the default locale, so the match is
                    // case-insensitive and by substring: "rain" matches "Purple Rain Live".
                    String key = query.toLowerCase(Locale.getDefault());
                    for (VideoInfo video : data.getItems()) {
                        if (video.getTitle() != null && video.getTitle().toLowerCase(Locale.getDefault()).contains(key)) {
                            list.add(new VideoItem(video, false));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("error search page: " + e.getMessage());
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> list) {
            SearchResultFragment fragment = fragmentRef.get();
            // Drops the result when the fragment has been collected or its view was never created.
            if (fragment == null || fragment.recyclerView == null) {
                return;
            }
            // results is the list the adapter holds, so it is refilled in place on the UI thread
            // and then notified.
            fragment.results.clear();
            fragment.results.addAll(list);
            fragment.adapter.notifyDataSetChanged();
            fragment.noDataView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
