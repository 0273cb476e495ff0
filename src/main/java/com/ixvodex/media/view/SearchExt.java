/*
 * Search panel that switches between two modes: a suggestion list, and a tabbed pager of result
 * fragments. loadSuggestions starts a SuggestTask. For a non-empty query the task fetches
 * completions from a web suggestion service; for an empty query it reads the saved history file.
 * The result fills the list. Choosing a suggestion calls saveSearchHistory, which stores the
 * query, returns to the pager, passes the query to the adapter's primary and secondary fragments,
 * and moves it to the front of the JSON history file. Each new lookup cancels the previous task
 * through the shared suggestTask field.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ScreenSize;
import util.Logger;
import util.FileUtils;
import shared.media.core.adapter.SearchPagerAdapter;
import shared.media.core.adapter.SuggestionAdapter;
import shared.media.core.adapter.SuggestionListener;
import shared.media.core.model.SearchHistory;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class SearchExt extends RelativeLayout {

    private App app;

    private com.google.android.material.tabs.TabLayout tabLayout;
    private VPFixed viewPager;
    private RecyclerView recyclerView;

    private SearchPagerAdapter pagerAdapter;
    /**
     * The same list instance is handed to the adapter and then changed in place, only on the main
     * thread, followed by notifyDataSetChanged.
     */
    private ArrayList<String> suggestions = new ArrayList<>();
    private SuggestionAdapter suggestionAdapter;

    private SuggestTask suggestTask = null;
    private SearchExtListener listener;

    /**
     * Last submitted query. selectPage replays it into the primary fragment.
     */
    private String query = "";

    public SearchExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        app = (App) getContext().getApplicationContext();
        View v = inflate(getContext(), R.layout.view_search_ext, null);
        this.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tabLayout = v.findViewById(R.id.view_search_ext_tabLayout);
        viewPager = v.findViewById(R.id.view_search_ext_vp);
        // The hosting context must be a MainActivityNew. Any other context fails this cast while
        // the view is being built.
        pagerAdapter = new SearchPagerAdapter(((MainActivityNew) getContext()).getSupportFragmentManager(), 0);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        recyclerView = v.findViewById(R.id.view_search_ext_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestionAdapter = new SuggestionAdapter(getContext(), suggestions, new SuggestionListener() {
            @Override
            public void onSuggestionClick(String keyword) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);

                if (listener != null) {
                    listener.onSuggestionSelected(keyword);
                }
                // Cancelling keeps a pending lookup from refilling the list after the panel has
                // switched to results, because a cancelled AsyncTask never runs onPostExecute.
                if (suggestTask != null && !suggestTask.isCancelled()) {
                    suggestTask.cancel(true);
                }
                saveSearchHistory(keyword);
            }
        });
        recyclerView.setAdapter(suggestionAdapter);
        if (!app.isDefaultTheme()) {
            tabLayout.setTabTextColors(app.getThemeTextColor(), ContextCompat.getColor(getContext(), R.color.search_ext_tab));
        }
    }

    /**
     * Unlike setPanelVisibility, this also tells the primary fragment to show the page for the
     * stored query.
     */
    public void selectPage(int index) {
        pagerAdapter.setSelectedPage(index);
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.getPrimaryFragment().showPage(index, query);
    }

    public void loadSuggestions(String query) {
        // A cancelled task skips onPostExecute, so a slower, stale lookup cannot overwrite the
        // results of a newer one.
        if (suggestTask != null && !suggestTask.isCancelled()) {
            suggestTask.cancel(true);
        }
        suggestTask = new SuggestTask();
        suggestTask.execute(query);
    }

    class SuggestTask extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every lookup switches to suggestion mode before it starts, hiding the tabs and
            // pager.
            recyclerView.setVisibility(VISIBLE);
            viewPager.setVisibility(GONE);
            tabLayout.setVisibility(GONE);
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> result = new ArrayList<>();
            try {
                // strings[0] must not be null. An empty query goes to the local history instead of
                // the network.
                if (!strings[0].equals("")) {
                    Request.Builder builder = new Request.Builder();
                    builder.url("http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&output=youtube&q=" + URLEncoder.encode(strings[0], "UTF-8"));
                    Request request = builder.build();
                    Response response = ScreenSize.getHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        JSONArray jarr = new JSONArray(response.body().string());
                        // The response is a JSON array whose element at index 1 holds the
                        // suggestion strings. For example, ["ab",["abc","abd"]] yields
                        // ["abc","abd"].
                        JSONArray jarrResult = jarr.getJSONArray(1);
                        for (int i = 0; i < jarrResult.length(); i++) {
                            result.add(jarrResult.getString(i));
                        }
                    }
                } else {
                    // Empty query: offer the saved search history instead
                    try {
                        // A missing history file, or one that fails to parse, simply leaves the
                        // result empty.
                        File file = new File(getContext().getFilesDir().getPath() + "/youtube/historySuggestion.txt");
                        if (file.exists()) {
                            String json = FileUtils.readFile(file);
                            Gson gson = new Gson();
                            SearchHistory searchHistory = gson.fromJson(json, SearchHistory.class);
                            result.addAll(searchHistory.getHistory());
                        }
                    } catch (Exception ig) {
                    }
                }
            } catch (Exception e) {
                Logger.log("error suggest search: " + e.getMessage());
            }
            // The list is never empty. With no hits, the query itself is the only entry, and for
            // an empty query with no history that entry is "".
            if (result.size() == 0) {
                result.add(strings[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // Runs on the main thread, so the shared list is replaced here rather than in the
            // background.
            suggestions.clear();
            suggestions.addAll(strings);
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    public void saveSearchHistory(String query) {
        // The query is stored and the UI switched before any file access, so a failure below never
        // affects what the user sees.
        this.query = query;
        suggestions.clear();
        suggestionAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(GONE);
        tabLayout.setVisibility(VISIBLE);
        viewPager.setVisibility(VISIBLE);
        pagerAdapter.getPrimaryFragment().search(query);
        pagerAdapter.getSecondaryFragment().updateQuery(query);
        try {
            File file = new File(getContext().getFilesDir().getPath() + "/youtube/historySuggestion.txt");
            // The file is seeded with an empty SearchHistory so the read that follows always has
            // content to parse.
            if (!file.exists()) {
                SearchHistory searchHistory = new SearchHistory();
                Gson gson = new Gson();
                String json = gson.toJson(searchHistory);
                FileUtils.writeFile(file, json);
            }
            String json = FileUtils.readFile(file);
            Gson gson = new Gson();
            SearchHistory searchHistory = gson.fromJson(json, SearchHistory.class);
            // Drop earlier copies so the query moves to the top
            int i = 0;
            // Removes every copy, not just the first. Example: history ["a","b","a"] with query
            // "a" becomes ["b"], then ["a","b"] after the insert.
            while (i < searchHistory.getHistory().size()) {
                if (query.equals(searchHistory.getHistory().get(i))) {
                    searchHistory.getHistory().remove(i);
                } else {
                    i++;
                }
            }
            // An empty query is never added, but the loop above still removes any empty entries
            // already stored.
            if (!TextUtils.isEmpty(query)) {
                searchHistory.getHistory().add(0, query);
            }
            json = gson.toJson(searchHistory);
            FileUtils.writeFile(file, json);
        } catch (Exception e) {
        }
    }

    /**
     * position is used as a visibility constant. When it is VISIBLE, the page index is applied to
     * the adapter without calling showPage, unlike selectPage.
     */
    public void setPanelVisibility(int position, int index) {
        setVisibility(position);
        if (position == VISIBLE) {
            pagerAdapter.setSelectedPage(index);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void setSearchExtListener(SearchExtListener searchExtListener) {
        listener = searchExtListener;
    }
}
