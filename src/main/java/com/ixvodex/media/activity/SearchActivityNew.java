/*
 * Provides a search screen over the local music library. Typing a term runs a background
 * SearchTask that filters songs, playlists, albums, artists and play history and shows the matches
 * as sections; an empty box shows saved recent terms instead. Album, artist and history lists are
 * loaded once on a worker thread in onCreate and guarded by locking on the lists themselves, and
 * SearchTask holds the same locks while scanning them. The result lists are shared by reference
 * with the SearchSection objects, so each search clears and refills them in place before the
 * adapter's section order is rebuilt from the launch position. Recent terms are stored as JSON in
 * a file, written by saveRecentSearch and read back by loadRecentSearches.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.adapter.RecentSearchAdapter;
import app.adapter.SearchResultListener;
import app.adapter.SearchResultsAdapter;
import app.adapter.SearchTermListener;
import app.base.ThemeActivity;
import app.data.HistoryItem;
import app.data.Playlist;
import app.data.Setting;
import common.ActionEvent;
import model.MediaGroup;
import model.RecentSearchList;
import app.media.util.PlaybackController;
import app.popup.MediaPopups;
import search.SearchSection;
import util.AppExecutor;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list view swaps between two adapters: historyAdapter (recent terms) while the box is empty,
 * and resultAdapter (sectioned matches) once a search has finished.
 */
public class SearchActivityNew extends ThemeActivity {
    private App mediaApp;
    private ImageView backButton;
    private AppCompatEditText searchEditText;
    private View popupBackground;
    private RecyclerView resultsView;
    private ImageView searchButton;

    private SearchResultsAdapter resultAdapter;
    private RecentSearchAdapter historyAdapter;

    /**
     * Master lists filled once by the worker started in onCreate; each list is also its own lock,
     * shared with SearchTask.doInBackground, so a search started during loading waits for that
     * block to finish.
     */
    private ArrayList<MediaGroup> allAlbums = new ArrayList();
    private ArrayList<MediaGroup> allArtists = new ArrayList();
    private ArrayList<HistoryItem> allHistories = new ArrayList();
    /**
     * Taken from the "position" intent extra and used only to pick which section is shown first;
     * it stays 0, the song-first order, when there are no extras.
     */
    private int position = 0;

    /**
     * Backing list of historyAdapter; it is only cleared and refilled on the UI thread in
     * loadRecentSearches.
     */
    private ArrayList<String> recentSearches = new ArrayList();
    /**
     * Filtered results from the latest finished search. These same list objects are attached to
     * the sections below, so refilling them changes what the sections show without re-binding.
     */
    private ArrayList<AudioData> songResults = new ArrayList();
    private ArrayList<Playlist> playlistResults = new ArrayList();
    private ArrayList<MediaGroup> albumResults = new ArrayList();
    private ArrayList<MediaGroup> artistResults = new ArrayList();
    private ArrayList<HistoryItem> historyResults = new ArrayList();

    private SearchSection songSection;
    private SearchSection playlistSection;
    private SearchSection albumSection;
    private SearchSection artistSection;
    private SearchSection historySection;

    /**
     * The latest started search. It is cancelled before a new one starts so that a slower, older
     * search cannot overwrite newer results; a cancelled AsyncTask never reaches onPostExecute.
     */
    private SearchTask searchTask = null;

    /**
     * Moves content to the top of the recent-search file on a worker thread. If the file is
     * missing, an empty list is written first so the read below always has JSON to parse; any
     * exception ends the work silently and leaves the file as it was last written.
     */
    private void saveRecentSearch(String content) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File target = new File(SearchActivityNew.this.getFilesDir().getPath() + "/searchRecent.txt");
                    if (!target.exists()) {
                        RecentSearchList emptyList = new RecentSearchList();
                        FileUtils.writeFile(target, new Gson().toJson(emptyList));
                    }
                    RecentSearchList recentList = (RecentSearchList) new Gson().fromJson(FileUtils.readFile(target), RecentSearchList.class);
                    // drop every earlier copy so the term ends up only once, at the top
                    int i = 0;
                    // Example: stored ["jazz","rock"], saving "rock" removes index 1, leaving
                    // ["jazz"], and the insert below gives ["rock","jazz"]. After a removal i is
                    // not advanced, because the next item has shifted into slot i.
                    while (i < recentList.getItems().size()) {
                        if (content.equals(recentList.getItems().get(i))) {
                            recentList.getItems().remove(i);
                            continue;
                        }
                        i++;
                    }
                    // Callers check for an empty term first, but this guard still keeps an empty
                    // string out of the list while letting the duplicate removal above run.
                    if (!TextUtils.isEmpty(content)) {
                        recentList.getItems().add(0, content);
                    }
                    FileUtils.writeFile(target, new Gson().toJson(recentList));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reads the saved terms off the UI thread and then hands them to the UI thread. If the file is
     * absent or fails to parse, the list stays empty and the screen shows no recent terms.
     */
    private void loadRecentSearches() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> list = new ArrayList();
                try {
                    File target = new File(SearchActivityNew.this.getFilesDir().getPath() + "/searchRecent.txt");
                    if (target.exists()) {
                        list.addAll(((RecentSearchList) new Gson().fromJson(FileUtils.readFile(target), RecentSearchList.class)).getItems());
                    }
                } catch (Exception e) {
                }
                SearchActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchActivityNew.this.recentSearches.clear();
                        SearchActivityNew.this.recentSearches.addAll(list);
                        // Switches the view back from search results to the recent-term list, so
                        // clearing the search box returns to recent terms.
                        if (!(SearchActivityNew.this.resultsView.getAdapter() instanceof RecentSearchAdapter)) {
                            SearchActivityNew.this.resultsView.setAdapter(SearchActivityNew.this.historyAdapter);
                        }
                        SearchActivityNew.this.historyAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Redraws the visible results after the base activity reports a saved image, so rows pick up
     * the new picture.
     */
    @Override
    public void onImageSaved() {
        super.onImageSaved();
        if (this.resultAdapter != null) {
            this.resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the back press first; only when none is dismissed is the keyboard
        // hidden and the screen closed.
        if (MediaPopups.dismissPopup()) return;
        if (this.resultsView != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.resultsView.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_new);

        // Worker that builds the master album, artist and history lists. Each block is locked
        // separately, so a search can scan albums while artists are still being built.
        mediaApp = (App) this.getApplication();

        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (allAlbums) {
                try {
                    for (String key : DataHolderNew.getListMusicByAlbum().keySet()) {
                        MediaGroup data = new MediaGroup();
                        data.setName(key);
                        data.setSongs(DataHolderNew.getListMusicByAlbum().get(key));
                        // Album groups get type 3 and artist groups type 2; onAlbumMore relies on
                        // type 2 to tell which master list to remove a group from.
                        data.setType(3);
                        allAlbums.add(data);
                    }
                }catch (Exception e){}
                }

                synchronized (allArtists) {
                try {
                    for (String key : DataHolderNew.getListMusicByArtist().keySet()) {
                        MediaGroup data = new MediaGroup();
                        data.setName(key);
                        data.setSongs(DataHolderNew.getListMusicByArtist().get(key));
                        data.setType(2);
                        allArtists.add(data);
                    }
                }catch (Exception e){}
                }

                synchronized (allHistories) {
                    // History rows come from the app database and are read here, on the worker
                    // thread, with the rest of the loading.
                    allHistories.addAll(Arrays.asList(mediaApp.database.historyDao().getAll()));
                }
            }
        });

        if (getIntent().getExtras() != null) {
            this.position = this.getIntent().getExtras().getInt("position", 0);
        }
        this.popupBackground = this.findViewById(R.id.activity_search_bgPopupWindow);
        (this.resultsView = this.findViewById(R.id.activity_search_rcView)).setLayoutManager(new LinearLayoutManager(this.activity));
        // Any change of scroll state, such as a drag starting, hides the keyboard so it does not
        // cover the list.
        this.resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ((InputMethodManager) SearchActivityNew.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SearchActivityNew.this.resultsView.getWindowToken(), 0);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        (this.backButton = this.findViewById(R.id.activity_search_actionbar_ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping a recent term puts it into the box with the cursor at the end. The text change
        // then starts a search through the watcher below, but only while the box has focus.
        this.historyAdapter = new RecentSearchAdapter(this.activity, this.recentSearches, new SearchTermListener() {
            @Override
            public void onSearchTermSelected(String term) {
                if (SearchActivityNew.this.resultsView != null) {
                    ((InputMethodManager) SearchActivityNew.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SearchActivityNew.this.resultsView.getWindowToken(), 0);
                }
                try {
                    SearchActivityNew.this.searchEditText.setText(term);
                    SearchActivityNew.this.searchEditText.setSelection(term.length());
                } catch (Exception e) {
                }
            }
        });

        // Each click handler below that opens or plays an item first saves the non-empty typed
        // text as a recent term, so only terms that led somewhere are kept.
        this.resultAdapter = new SearchResultsAdapter(this);
        this.resultAdapter.setListener(new SearchResultListener() {
            @Override
            public void onSongClick(AudioData audioData) {
                if (!TextUtils.isEmpty(SearchActivityNew.this.searchEditText.getText().toString())) {
                    SearchActivityNew.this.saveRecentSearch(SearchActivityNew.this.searchEditText.getText().toString());
                }
                // The whole filtered song list becomes the play queue, started at the clicked
                // song. Example: results with ids [7, 9] and a tap on the second song give ids [7,
                // 9] and start index 1.
                long[] ids = new long[songResults.size()];

                for (int i = 0; i < ids.length; i++) {
                    ids[i] = songResults.get(i).getId();
                }

                try {
                    PlaybackController.playFromList(SearchActivityNew.this, ids, songResults.indexOf(audioData));
                    Setting setting = Setting.getInstance(mediaApp.database.settingDao());
                    setting.setCurrentSong(audioData.getId());
                    // Records the started song and folder type 4 in the settings; onHistoryClick
                    // records the same folder type.
                    setting.setCurrentFolderType(4L);
                }catch (Exception e){}
            }

            @Override
            public void onSongMore(AudioData audioData) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultsView.getWindowToken(), 0);
                MediaPopups.showLocalPopup(SearchActivityNew.this, audioData, resultsView, new MediaPopups.LocalCallback() {
                    @Override
                    public void onDeleted() {
                        try {
                            // Only the on-screen results lose the deleted song; the list is
                            // refilled from DataHolderNew on the next search.
                            songResults.remove(audioData);
                            resultAdapter.notifyDataSetChanged();
                        }catch (Exception e){}
                    }

                    @Override
                    public void onArtworkReset() {
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDelete() {

                    }
                },false);
            }

            @Override
            public void onAlbumClick(MediaGroup mediaGroup) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultsView.getWindowToken(), 0);
                if (!TextUtils.isEmpty(SearchActivityNew.this.searchEditText.getText().toString())) {
                    SearchActivityNew.this.saveRecentSearch(SearchActivityNew.this.searchEditText.getText().toString());
                }
                // Opens the track list for the group, passing its type and name so the next screen
                // can tell which group it is.
                Intent intent = new Intent(SearchActivityNew.this, ListMusicActivity.class);
                intent.putExtra("type", mediaGroup.getType());
                intent.putExtra("name", mediaGroup.getName());
                startActivity(intent);
            }

            @Override
            public void onAlbumMore(MediaGroup mediaGroup) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultsView.getWindowToken(), 0);
                MediaPopups.showItemPopup(SearchActivityNew.this, mediaGroup, resultsView, new MediaPopups.ItemCallback() {
                    @Override
                    public void onDelete() {
                        try {
                            // Type 2 groups come from the artist map and all others from the album
                            // map. Removing the group from both the master list and the results
                            // keeps a later search from showing it again.
                            if (mediaGroup.getType() == 2) {
                                allArtists.remove(mediaGroup);
                                artistResults.remove(mediaGroup);
                            } else {
                                allAlbums.remove(mediaGroup);
                                albumResults.remove(mediaGroup);
                            }
                            resultAdapter.notifyDataSetChanged();
                        }catch (Exception e){}
                    }

                    @Override
                    public void onArtworkReset() {
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFavoriteChanged() {

                    }
                });
            }

            @Override
            public void onArtistClick(Playlist playlist) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultsView.getWindowToken(), 0);
                if (!TextUtils.isEmpty(SearchActivityNew.this.searchEditText.getText().toString())) {
                    SearchActivityNew.this.saveRecentSearch(SearchActivityNew.this.searchEditText.getText().toString());
                }
                // Ids -1, -2 and -3 open ArtistActivity, AlbumActivity and FolderActivity with the
                // favoritePlaylist flag; any other id opens ListMusicActivity with type 0 and the
                // id as text.
                if (playlist != null) {
                    if (playlist.getId() == -1) {
                        Intent intent = new Intent(SearchActivityNew.this, ArtistActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        startActivity(intent);
                    } else if (playlist.getId() == -2) {
                        Intent intent = new Intent(SearchActivityNew.this, AlbumActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        startActivity(intent);
                    } else if (playlist.getId() == -3) {
                        Intent intent = new Intent(SearchActivityNew.this, FolderActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SearchActivityNew.this, ListMusicActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("name", playlist.getId() + "");
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onHistoryMore(HistoryItem historyItem) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultsView.getWindowToken(), 0);
                MediaPopups.showHistoryPopup(SearchActivityNew.this, historyItem, resultsView, new MediaPopups.HistoryCallback() {
                    @Override
                    public void onClearAll() {
                        try {
                            // Clearing empties both the master list and the visible results, so no
                            // later search in this screen returns history rows.
                            allHistories.clear();
                            historyResults.clear();
                            resultAdapter.notifyDataSetChanged();
                        }catch (Exception e){}
                    }

                    @Override
                    public void onDelete() {
                        try {
                            allHistories.remove(historyItem);
                            historyResults.remove(historyItem);
                            resultAdapter.notifyDataSetChanged();
                        }catch (Exception e){}
                    }
                });
            }

            @Override
            public void onArtistMore(Playlist playlist) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultsView.getWindowToken(), 0);
                MediaPopups.showPlaylistPopup(true,SearchActivityNew.this, playlist, resultsView, new MediaPopups.PlaylistCallback() {
                    @Override
                    public void onRename() {

                    }

                    @Override
                    public void onDelete() {
                        try {
                            playlistResults.remove(playlist);
                            resultAdapter.notifyDataSetChanged();
                        }catch (Exception e){}
                    }

                    @Override
                    public void onAddToPlaylist(long playlistIId) {
                        // The same three negative ids handled in onArtistClick go to
                        // AddItem234Activity; every other playlist id goes to AddSongActivity.
                        if (playlistIId != -1 && playlistIId != -2 && playlistIId != -3 ) {
                            Intent intent = new Intent(SearchActivityNew.this, AddSongActivity.class);
                            intent.putExtra("playlistId", playlistIId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SearchActivityNew.this, AddItem234Activity.class);
                            intent.putExtra("playlistId", playlistIId);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onHistoryClick(HistoryItem historyItem) {
                if (!TextUtils.isEmpty(SearchActivityNew.this.searchEditText.getText().toString())) {
                    SearchActivityNew.this.saveRecentSearch(SearchActivityNew.this.searchEditText.getText().toString());
                }
                try {
                    // History ids are strings; every filtered history row becomes a queue entry,
                    // parsed to a long. The start index stays 0 when the clicked id is not found,
                    // and any id that does not parse aborts playback silently through the catch.
                    ArrayList<String> ids = new ArrayList();
                    for (int i = 0; i < historyResults.size(); i++) {
                        ids.add(historyResults.get(i).getId());
                    }

                    long[] idsLong = new long[ids.size()];
                    int index = 0;
                    for (int i = 0; i < idsLong.length; i++) {
                        idsLong[i] = Long.parseLong(ids.get(i));
                        // Example: filtered ids ["12","40"] and a tap on "40" give idsLong [12,
                        // 40] and index 1, so playback starts with song 40.
                        if (ids.get(i).equals(historyItem.getId())) {
                            index = i;
                        }
                    }

                    PlaybackController.playFromList(SearchActivityNew.this, idsLong, index);
                    Setting setting = Setting.getInstance(mediaApp.database.settingDao());
                    setting.setCurrentSong(idsLong[index]);
                    setting.setCurrentFolderType(4L);
                }catch (Exception e){}
            }
        });

        // The second argument numbers each section from 0 to 4. Each section is bound once to its
        // result list, so these bindings must exist before any search completes.
        this.songSection = new SearchSection(this.getString(R.string.search_new_songs), 0);
        this.songSection.songs = this.songResults;
        this.playlistSection = new SearchSection(this.getString(R.string.search_new_playlists), 1);
        this.playlistSection.playlists = this.playlistResults;
        this.albumSection = new SearchSection(this.getString(R.string.search_new_albums), 2);
        this.albumSection.items = this.albumResults;
        this.artistSection = new SearchSection(this.getString(R.string.search_new_artists), 3);
        this.artistSection.items = this.artistResults;
        this.historySection = new SearchSection(this.getString(R.string.search_new_histories), 4);
        this.historySection.histories = this.historyResults;

        (this.searchButton = this.findViewById(R.id.activity_search_actionbar_ivSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before taking focus means this setText does not start a search or
                // reload recent terms unless the box already had focus; a focused box with empty
                // text reloads recent terms through the watcher.
                SearchActivityNew.this.searchEditText.setText("");
                SearchActivityNew.this.searchEditText.requestFocus();
                ((InputMethodManager) SearchActivityNew.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 1);
            }
        });

        (this.searchEditText = this.findViewById(R.id.activity_search_actionbar_etSearch)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search icon becomes a close icon while the box is being edited. Losing focus
                // restores the icon and clears the text, and because the box is then unfocused
                // that clear starts no search.
                if (hasFocus) {
                    SearchActivityNew.this.searchButton.setImageResource(R.drawable.ic_close_white_48dp);
                } else {
                    SearchActivityNew.this.searchButton.setImageResource(R.drawable.ic_search_white_48dp);
                    SearchActivityNew.this.searchEditText.setText("");
                }
            }
        });

        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only user editing in a focused box reacts; text set while unfocused, such as the
                // clear on focus loss, is ignored.
                if (SearchActivityNew.this.searchEditText.isFocused()) {
                    if (SearchActivityNew.this.searchEditText.getText().toString().isEmpty()) {
                        // An empty box cancels any pending search so its results cannot replace
                        // the recent-term list that loadRecentSearches is about to show.
                        if (searchTask != null) {
                            searchTask.cancel(true);
                        }
                        SearchActivityNew.this.loadRecentSearches();
                    } else {
                        // The query is normalized with the same flags used on album and artist
                        // names in doInBackground; each keystroke cancels the previous task and
                        // starts a new one.
                        String query = FileUtils.normalize(SearchActivityNew.this.searchEditText.getText().toString(), true, true);
                        if (searchTask != null && !searchTask.isCancelled()) {
                            searchTask.cancel(true);
                        }
                        searchTask = new SearchTask();
                        searchTask.execute(new String[]{query});
                    }
                }
            }
        });

        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action lets the default handling run. Action 3
                // hides the keyboard, saves the term and reports the action as handled.
                if (actionId != 3) {
                    return false;
                }
                ((InputMethodManager) SearchActivityNew.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SearchActivityNew.this.resultsView.getWindowToken(), 0);
                if (!TextUtils.isEmpty(SearchActivityNew.this.searchEditText.getText().toString())) {
                    SearchActivityNew.this.saveRecentSearch(SearchActivityNew.this.searchEditText.getText().toString());
                }
                return true;
            }
        });
        // Recent terms are loaded on every creation so the list has content before anything is
        // typed. The keyboard opens at once only when the configuration orientation is 1.
        this.loadRecentSearches();
        if (getResources().getConfiguration().orientation == 1) {
            this.searchEditText.requestFocus();
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 1);
        }
    }

    /**
     * Inner, non-static task that reads the activity's lists in the background and writes the
     * result lists and the adapter on the UI thread.
     */
    class SearchTask extends AsyncTask<String, Void, HashMap<String, ArrayList>> {


        @Override
        protected HashMap<String, ArrayList> doInBackground(String... strings) {
            // Only categories with at least one match get a key; onPostExecute treats a missing
            // key as no results.
            HashMap<String, ArrayList> dataMap = new HashMap<>();

            // Each category has its own try, so a failure in one, such as loading playlists, still
            // returns the others. Matching is a plain substring test of strings[0] against each
            // item's stored key or normalized name.
            try {
                ArrayList<AudioData> songs = new ArrayList<>();
                for (AudioData audioData : DataHolderNew.getListMusicAllSorted()) {
                    if (audioData.getSearchNameExt().contains(strings[0])) {
                        songs.add(audioData);
                    }
                }

                if (songs.size() > 0) {
                    dataMap.put("songs", songs);
                }
            } catch (Exception e) {
            }

            try {
                ArrayList<Playlist> playlists = new ArrayList<>();
                for (Playlist playlist : Playlist.loadAllPlaylists(null, SearchActivityNew.this)) {
                    if (playlist.getSortKey().contains(strings[0])) {
                        playlists.add(playlist);
                    }
                }

                if (playlists.size() > 0) {
                    dataMap.put("playlists", playlists);
                }
            } catch (Exception e) {
            }

            try {
                ArrayList<MediaGroup> albums = new ArrayList<>();
                // Holding the same lock as the loader means this scan sees either the finished
                // album list or waits for it, and never iterates while the loader is adding.
                synchronized (allAlbums) {
                for (MediaGroup group : allAlbums) {
                    if (FileUtils.normalize(group.getName(), true, true).contains(strings[0])) {
                        albums.add(group);
                    }
                }
                }

                if (albums.size() > 0) {
                    dataMap.put("albums", albums);
                }
            } catch (Exception e) {
            }

            try {
                ArrayList<MediaGroup> artists = new ArrayList<>();
                synchronized (allArtists) {
                for (MediaGroup group : allArtists) {
                    if (FileUtils.normalize(group.getName(), true, true).contains(strings[0])) {
                        artists.add(group);
                    }
                }
                }

                if (artists.size() > 0) {
                    dataMap.put("artists", artists);
                }
            } catch (Exception e) {
            }

            try {
                // Filters the history rows loaded in onCreate by their title key.
                ArrayList<HistoryItem> histories = new ArrayList<>();
                synchronized (allHistories) {
                for (HistoryItem item : allHistories) {
                    if (item.getTitleKey().contains(strings[0])) {
                        histories.add(item);
                    }
                }
                }
                if (histories.size() > 0) {
                    dataMap.put("histories", histories);
                }
            } catch (Exception e) {
            }

            return dataMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList> results) {
            super.onPostExecute(results);

            // Every result list is cleared before refilling, so a category absent from the map
            // leaves its section empty rather than showing the previous search.
            songResults.clear();
            if (results.get("songs") != null && results.get("songs").size() > 0) {
                songResults.addAll(results.get("songs"));
            }

            playlistResults.clear();
            if (results.get("playlists") != null && results.get("playlists").size() > 0) {
                playlistResults.addAll(results.get("playlists"));
            }

            albumResults.clear();
            if (results.get("albums") != null && results.get("albums").size() > 0) {
                albumResults.addAll(results.get("albums"));
            }

            artistResults.clear();
            if (results.get("artists") != null && results.get("artists").size() > 0) {
                artistResults.addAll(results.get("artists"));
            }

            historyResults.clear();
            if (results.get("histories") != null && results.get("histories").size() > 0) {
                historyResults.addAll(results.get("histories"));
            }

            // Sections are rebuilt in full on each search. Empty categories are skipped, and the
            // launch position only decides which category comes first. Example: position 2 with
            // three song matches and one album match gives [albums, songs].
            resultAdapter.sections.clear();

            switch (position) {
                case 1:
                    //playlist
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
                case 2:
                    //album
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
                case 3:
                    //artist
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
                case 4:
                    //history
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    break;
                default:
                    //song
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
            }

            // Replaces the recent-term adapter with the results adapter only when needed, so
            // repeated searches keep the same adapter instance.
            if (!(resultsView.getAdapter() instanceof SearchResultsAdapter)) {
                resultsView.setAdapter(resultAdapter);
            }
            resultAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent actionEvent) {
        super.onMessageEvent(actionEvent);
        try {
            switch (actionEvent.getAction()) {
                case "action_list_file_open_popup":
                    this.popupBackground.animate().setDuration(400L).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The view is made visible as the fade-in starts, so the alpha change
                            // can be seen.
                            popupBackground.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    break;
                case "action_list_file_close_popup":
                    this.popupBackground.animate().setDuration(400L).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is made GONE only once the fade-out has finished, so it
                            // disappears after it is fully transparent.
                            popupBackground.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    break;
            }
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.resultAdapter != null) {
            this.resultAdapter.notifyDataSetChanged();
        }
    }
}
