/*
 * Lets the user edit the videos of one stored playlist by ticking existing entries and adding
 * videos found through search, then writes the selection back when the add label is tapped. One
 * RecyclerView switches between three adapters: the playlist's current videos, live query
 * suggestions, and search results. Typing starts a SuggestTask. Choosing a suggestion or pressing
 * the keyboard's search action runs a SearchTask, which asks a configured server first. If that
 * yields nothing, it loads the YouTube results page in an offscreen WebView, whose HTML comes back
 * through HtmlBridge for parsing. selectedItems is the shared state: search picks are appended to
 * it, and both the count label and the final save read it.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ScreenSize;
import util.Logger;
import util.FileUtils;
import lib.player.app.BaseActivity;
import lib.media.common.adapter.OnItemClickListener;
import lib.player.app.adapter.SuggestionClickListener;
import lib.player.app.adapter.SuggestionAdapter;
import lib.media.common.adapter.VideoAdapter;
import lib.media.common.parser.HtmlParser;
import lib.media.common.model.SearchResponse;
import lib.media.common.model.VideoItem;
import common.media.base.data.model.VideoInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.model.ScanSetting;

import okhttp3.Request;
import okhttp3.Response;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

public class AddVideoToPlaylist extends BaseActivity {
    private App app;
    private RelativeLayout rootLayout;
    private ScanSetting playlist;
    private TextView addTextView, noDataTextView;
    private AppCompatButton tryAgainButton;
    private ProgressBar progressBar;
    private AppCompatEditText searchEditText;
    private RecyclerView recyclerView;
    private WebView webView;
    private ImageView searchButton;

    /**
     * Starts with every video already in the playlist, all marked selected. Search results are
     * appended while ticked and removed when unticked. Unticked playlist entries stay in the list
     * and are skipped when saving and counting.
     */
    private ArrayList<VideoItem> selectedItems = new ArrayList<>();
    private VideoAdapter selectedAdapter;
    /**
     * Reused by both search paths, the server path and the WebView path: each clears it and
     * refills it, so only the latest search's results are shown.
     */
    private ArrayList<VideoItem> searchResults = new ArrayList<>();
    private VideoAdapter searchResultAdapter;
    private ArrayList<String> suggestions = new ArrayList<>();
    private SuggestionAdapter suggestionAdapter;
    /**
     * Holds the most recent suggestion request, so that a newer keystroke, a chosen suggestion or
     * a submitted search can cancel it before its results replace the list.
     */
    private SuggestTask suggestTask = null;

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving. Any failure is swallowed so that going back always
        // proceeds.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } catch (Exception ex) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);
        app = application;
        addTextView = findViewById(R.id.activity_add_video_tvAdd);
        recyclerView = findViewById(R.id.activity_add_video_rcView);
        searchButton = findViewById(R.id.activity_add_video_actionbar_ivSearch);
        searchEditText = findViewById(R.id.activity_add_video_actionbar_et);
        progressBar = findViewById(R.id.activity_add_video_pb);
        noDataTextView = findViewById(R.id.activity_add_video_tvNoData);
        rootLayout = findViewById(R.id.activity_add_video_rlAll);
        tryAgainButton = findViewById(R.id.activity_add_video_btTryAgain);
        ImageView back = findViewById(R.id.activity_add_video_actionbar_ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // This is the fallback id when the extra is missing. If getExtras() returns null, the call
        // throws, the exception is caught, and the value stays 2.
        long playlistId = 2;
        try {
            playlistId = getIntent().getExtras().getLong("playlistId");
        } catch (Exception e) {
        }

        // Finds the playlist by id among all stored ones. If none matches, playlist stays null and
        // the screen closes straight away, before any listener is attached.
        ArrayList<ScanSetting> list = ScanSetting.getAll(app.database.playlistDao(), activity, true);
        for (ScanSetting scanSetting : list) {
            if (scanSetting.getId() == playlistId) {
                playlist = scanSetting;
                break;
            }
        }

        if (playlist == null) {
            onBackPressed();
            return;
        }

        // Each stored video is wrapped as already selected, so the count label starts at the
        // playlist's current size.
        ArrayList<VideoInfo> listInfo = playlist.getVideos(this);
        for (VideoInfo videoInfo : listInfo) {
            VideoItem videoItem = new VideoItem(videoInfo, true);
            selectedItems.add(videoItem);
        }

        updateAddCountText();

        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving replaces the whole playlist: it is emptied, then refilled in
                // selectedItems order with only the ticked items. Example: with 3 stored videos, 1
                // unticked and 2 search results picked, the playlist is saved with the 2 remaining
                // originals followed by the 2 new videos.
                playlist.clearVideos(activity);
                for (VideoItem videoItem : selectedItems) {
                    if (videoItem.isSelected())
                        playlist.addVideo(activity, videoItem.getVideo());
                }
                setResult(RESULT_OK);
                onBackPressed();
            }
        });


        suggestionAdapter = new SuggestionAdapter(activity, suggestions, new SuggestionClickListener() {
            @Override
            public void onSuggestionClick(String suggestion) {
                // The text is set before the pending suggestion task is cancelled. setText fires
                // the text watcher, which starts a fresh SuggestTask. Cancelling it afterwards
                // stops its results from replacing the search results that are about to load.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                try {
                    searchEditText.setText(suggestion);
                    searchEditText.setSelection(suggestion.length());
                    if (suggestTask != null && !suggestTask.isCancelled())
                        suggestTask.cancel(true);
                } catch (Exception e) {
                }
                new SearchTask(suggestion).execute();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        selectedAdapter = new VideoAdapter(activity, selectedItems, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, float x, float y, float w, float h) {
                // Tapping toggles the item. On selection, a thumbnail flies toward the add label,
                // and the count is refreshed only when that animation ends. On deselection, the
                // count is refreshed at once.
                selectedItems.get(position).setSelected(!selectedItems.get(position).isSelected());
                selectedAdapter.notifyDataSetChanged();
                if (selectedItems.get(position).isSelected()) {
                    // The thumbnail is added to the root layout without layout rules, so it sits
                    // at the layout's top-left. Its translation values therefore act as absolute
                    // positions. It starts at the tapped item's right edge, x + w, and below it by
                    // h plus 56dp.
                    ImageView thumbnail = new ImageView(activity);
                    final RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_width), (int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_height));
                    Glide.with(activity)
                            .load(selectedItems.get(position).getVideo().getThumbnail())
                            .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.ext_ic_youtube))
                            .into(thumbnail);
                    thumbnail.setX(w + x);
                    thumbnail.setY(y + h + FileUtils.dpToPx(activity, 56));
                    rootLayout.addView(thumbnail, lparam);
                    // The thumbnail moves to the add label's position and fades to transparent
                    // over 600 ms. The end listener removes the temporary view, so each tap leaves
                    // no leftover view behind.
                    thumbnail.animate().translationX(addTextView.getX()).translationY(addTextView.getY()).alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            rootLayout.removeView(thumbnail);
                            updateAddCountText();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).start();
                } else {
                    updateAddCountText();
                }
            }
        });
        recyclerView.setAdapter(selectedAdapter);


        // Search results become part of the playlist selection only by being appended to
        // selectedItems. The same VideoItem object is shared between both lists, which is what the
        // identity comparison below relies on.
        searchResultAdapter = new VideoAdapter(activity, searchResults, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, float x, float y, float w, float h) {
                searchResults.get(position).setSelected(!searchResults.get(position).isSelected());
                searchResultAdapter.notifyDataSetChanged();
                if (searchResults.get(position).isSelected()) {
                    selectedItems.add(searchResults.get(position));
                } else {
                    // Deselection removes the same object that selection appended, so a copy of
                    // the video already loaded from the playlist is left untouched.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i) == searchResults.get(position)) {
                            selectedItems.remove(i);
                            break;
                        }
                    }
                }
                if (searchResults.get(position).isSelected()) {
                    ImageView thumbnail = new ImageView(activity);
                    final RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_width), (int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_height));
                    Glide.with(activity)
                            .load(searchResults.get(position).getVideo().getThumbnail())
                            .apply(RequestOptions.centerCropTransform())
                            .into(thumbnail);
                    thumbnail.setX(w + x);
                    thumbnail.setY(y + h + FileUtils.dpToPx(activity, 56));
                    rootLayout.addView(thumbnail, lparam);
                    // Unlike the playlist animation, this one aims at the horizontal centre of the
                    // add label, its x plus half its width.
                    thumbnail.animate().translationX(addTextView.getX() + addTextView.getWidth() / 2f).translationY(addTextView.getY()).alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            rootLayout.removeView(thumbnail);
                            updateAddCountText();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).start();
                } else {
                    updateAddCountText();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button works as a three-way toggle. If the field is focused and empty, it
                // drops focus, restores the search icon and hides the keyboard. If the field is
                // focused with text, it only clears the text. If the field is unfocused, it
                // focuses the field and forces the keyboard open.
                if (searchEditText.isFocused()) {
                    if (searchEditText.getText().toString().isEmpty()) {
                        searchEditText.clearFocus();
                        if (app.isDarkTheme())
                            searchButton.setImageResource(R.drawable.icon_search);
                        else
                            searchButton.setImageResource(R.drawable.icon_search_dark);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    } else {
                        searchEditText.setText("");
                    }
                } else {
                    searchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only edits made while the field is focused react. An empty field brings back the
                // playlist list. Any other text cancels the previous suggestion request and starts
                // a new one, so at most one suggestion task is live at a time.
                if (searchEditText.isFocused()) {
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        recyclerView.setAdapter(selectedAdapter);
                    } else {
                        if (suggestTask != null && !suggestTask.isCancelled())
                            suggestTask.cancel(true);
                        suggestTask = new SuggestTask();
                        suggestTask.execute(searchEditText.getText().toString());
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true for the search action consumes it even when the field is empty.
                // In that case no search starts. Other actions return false and fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchEditText.getText().toString().isEmpty()) {
                        if (suggestTask != null && !suggestTask.isCancelled())
                            suggestTask.cancel(true);
                        new SearchTask(searchEditText.getText().toString()).execute();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The search button's icon follows focus: a close icon while editing, a search
                // icon otherwise. Losing focus also hides the keyboard and empties the field.
                if (hasFocus) {
                    if (app.isDarkTheme())
                        searchButton.setImageResource(R.drawable.ic_close_white_48dp);
                    else
                        searchButton.setImageResource(R.drawable.ic_close_dark_48dp);
                } else {
                    if (app.isDarkTheme())
                        searchButton.setImageResource(R.drawable.icon_search);
                    else
                        searchButton.setImageResource(R.drawable.icon_search_dark);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    searchEditText.setText("");
                }
            }
        });

        // Offscreen WebView used to scrape YouTube search results when the server returns nothing
        webView = new WebView(activity);
        // JavaScript must be enabled both for the results page and for the injected script that
        // calls back into the "HTMLOUT" bridge registered on the next line. The two names must
        // match.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, this script sends the document's inner HTML, wrapped in a
                // head tag, to HtmlBridge.processHTML.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are ignored. Only a failed
                // main page clears the results and shows the no-connection message with the retry
                // button.
                if (!request.isForMainFrame())
                    return;
                try {
                    progressBar.setVisibility(View.GONE);
                    searchResults.clear();
                    recyclerView.setAdapter(searchResultAdapter);
                    searchResultAdapter.notifyDataSetChanged();
                    noDataTextView.setText(getString(R.string.no_data_internet));
                    noDataTextView.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEditText != null) {
                    // Retry reruns the full search path with whatever text is currently in the
                    // field.
                    new SearchTask(searchEditText.getText().toString()).execute();
                }
            }
        });

        if (!app.isDarkTheme()) {
            back.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            searchButton.setImageResource(R.drawable.ic_close_dark_48dp);
            searchEditText.setTextColor(app.getTextColor());
            noDataTextView.setTextColor(app.getTextColor());
        }

        // The no-data label is shown at start only when the playlist has no videos yet.
        if (selectedItems.size() == 0)
            noDataTextView.setVisibility(View.VISIBLE);
        else noDataTextView.setVisibility(View.GONE);
    }

    /**
     * Counts only ticked items, so it reflects exactly what the add action would save. The count
     * replaces the "xxxxxx" marker in the label string. Example: 5 items with 2 unticked gives 3.
     */
    private void updateAddCountText() {
        int count = 0;
        for (VideoItem videoItem : selectedItems) {
            if (videoItem.isSelected())
                count++;
        }
        if (addTextView != null)
            addTextView.setText(getString(R.string.add_song_text_add).replace("xxxxxx", count + ""));
    }

    // Receives the page HTML from the WebView's JavaScript and parses it into search results
    class HtmlBridge {
        /**
         * Called by the WebView on a background thread, not the UI thread, so parsing happens
         * here but every list and view change is posted through runOnUiThread below.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            // Starts empty, so a parse failure or a null result still reaches the UI update below
            // and shows the no-data message rather than leaving the progress bar spinning.
            final ArrayList<VideoItem> parsed = new ArrayList<>();
            try {
                ArrayList<Object> objects = new ArrayList<>();
                objects.add(new HtmlParser());
                objects.add(html);
                // The parser object and the raw HTML are passed as an argument list to the
                // application's callMethod under the name "parseHTML". The result is cast to a
                // list of VideoInfo, and a null result is tolerated.
                ArrayList<VideoInfo> videoItemList = (ArrayList<VideoInfo>) application.callMethod("parseHTML", objects);

                if (videoItemList != null) {
                    for (VideoInfo videoItem : videoItemList) {
                        // Parsed videos arrive unselected, so they do not count toward the add
                        // label until tapped.
                        VideoItem item = new VideoItem(videoItem, false);
                        parsed.add(item);
                    }
                }
            } catch (Exception e) {
                Logger.error("error parse youtube html: " + e.getMessage());
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    searchResults.clear();
                    searchResults.addAll(parsed);
                    recyclerView.setAdapter(searchResultAdapter);
                    searchResultAdapter.notifyDataSetChanged();
                    if (searchResults.size() == 0) {
                        noDataTextView.setText(getString(R.string.no_data_internet));
                        noDataTextView.setVisibility(View.VISIBLE);
                        tryAgainButton.setVisibility(View.VISIBLE);
                    } else {
                        noDataTextView.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Fetches search suggestions for the typed text off the main thread and shows them in the
     * shared RecyclerView.
     */
    class SuggestTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... queries) {
            ArrayList<String> list = new ArrayList<>();
            try {
                Request.Builder builder = new Request.Builder();
                // The query is URL-encoded as UTF-8 and sent to the configured suggestion host.
                // The response is expected to be a JSON array whose element at index 1 is an array
                // of suggestion strings.
                builder.url(Settings.getInstance().getSuggestHost() + "/complete/search?client=firefox&ds=yt&output=youtube&q=" + URLEncoder.encode(queries[0], "UTF-8"));
                Request request = builder.build();
                Response response = ScreenSize.getHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONArray objArr = new JSONArray(response.body().string());
                    JSONArray suggestions = objArr.getJSONArray(1);
                    for (int i = 0; i < suggestions.length(); i++) {
                        list.add(suggestions.getString(i));
                    }
                }
            } catch (Exception e) {
                Logger.error("error suggest search: " + e.getMessage());
            }
            // When the request fails or returns nothing, the typed text itself becomes the only
            // suggestion. This means the list always has at least one entry that can be tapped to
            // search.
            if (list.size() == 0) {
                list.add(queries[0]);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> list) {
            super.onPostExecute(list);
            // Results of a cancelled task are dropped, so a slow response for an older keystroke
            // cannot overwrite newer ones. The adapter is swapped in only when a different one is
            // showing.
            if (!isCancelled()) {
                suggestions.clear();
                suggestions.addAll(list);
                if (!(recyclerView.getAdapter() instanceof SuggestionAdapter))
                    recyclerView.setAdapter(suggestionAdapter);
                suggestionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataTextView.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one search for a fixed query. It tries the server first. When that produces no usable
     * results, it falls back to loading the YouTube results page in the WebView.
     */
    class SearchTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        private String query = "";

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            ArrayList<VideoItem> list = new ArrayList<>();

            // The server is queried only when the configured search option is 2. For any other
            // option, the list stays empty and onPostExecute goes straight to the WebView
            // fallback.
            if (BaseConfig.getInstance().getSearch_option() == 2) {
                try {
                    // A host is chosen at random from the configured list on every search. An
                    // empty host list makes nextInt throw, which the catch below turns into an
                    // empty result.
                    String url = BaseConfig.getInstance().getList_host().get(new Random().nextInt(BaseConfig.getInstance().getList_host().size())) + "/android/apps/parse_html/search.php?q=" + URLEncoder.encode(query, "UTF-8");
                    Logger.log("url Search: " + url);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    Request request = requestBuilder.build();
                    Response response = ScreenSize.getHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        String res = response.body().string();
                        SearchResponse searchResponse = new Gson().fromJson(res, SearchResponse.class);
                        if (searchResponse != null) {
                            for (VideoInfo video : searchResponse.getItems()) {
                                // Only videos with an id and a non-empty duration other than "0"
                                // are kept. Entries lacking either are dropped.
                                if (!TextUtils.isEmpty(video.getId()) && !TextUtils.isEmpty(video.getDuration()) && !video.getDuration().equals("0"))
                                    list.add(new VideoItem(video, false));
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.error("error search video youtube api v3: " + ex.getMessage());
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> list) {
            super.onPostExecute(list);
            try {
                // A non-empty server result is shown at once. Otherwise, the progress bar stays
                // visible until HtmlBridge or the WebView error handler hides it.
                if (list.size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    searchResults.clear();
                    searchResults.addAll(list);
                    recyclerView.setAdapter(searchResultAdapter);
                    searchResultAdapter.notifyDataSetChanged();
                } else {
                    Logger.warn("server null. chuyen sang request youtube tu client");
                    // URLEncoder turns spaces into "+", which is replaced with "%20" for the page
                    // URL. For example, "lo fi" becomes "lo+fi" and then "lo%20fi".
                    webView.loadUrl("https://www.youtube.com/results?search_query=" + URLEncoder.encode(query, "UTF-8").replace("+", "%20"));
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears any previous no-data or retry state and shows the progress bar before the
            // request starts.
            noDataTextView.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
