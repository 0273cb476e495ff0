/*
 * Shows the device's audio files grouped by folder in a searchable list, narrowed to the folders
 * of the favorite playlist when the launching intent sets favoritePlaylist. FolderLoadTask builds
 * MediaGroup entries from DataHolderNew's folder map off the main thread and fills folders, the
 * master list. displayedFolders, which the adapter renders, is either a copy of folders or the
 * result of FolderSearchTask filtering it by a normalized keyword. Pull-to-refresh reloads
 * DataHolderNew before rerunning the load task, while an action_gen_new_data event reruns it
 * directly. The shuffle button plays a random song from a random folder and slides away while the
 * list scrolls down.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.view.IVFilterColor;

import app.adapter.FolderAdapter;
import app.adapter.FolderListener;
import app.base.ThemeActivity;
import androidx.core.content.ContextCompat;
import app.data.Playlist;
import app.data.Setting;
import util.FileUtils;
import model.MediaGroup;
import app.media.util.PlaybackController;
import app.popup.MediaPopups;
import common.ActionEvent;
import artwork.ArtworkUtils;
import com.ixvodex.media.util.DividerDecoration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderActivity extends ThemeActivity {
    /**
     * Rebinds all rows after the base class handles a saved image; the null check covers a call
     * made before onCreate has created the adapter.
     */
    @Override
    public void onImageSaved() {
        super.onImageSaved();
        FolderAdapter adapter = folderAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list on each call, holding only the shuffle button, the one IVFilterColor this
     * screen hands to the base class.
     */
    @Override
    public ArrayList<IVFilterColor> getFilterColors() {
        ArrayList<IVFilterColor> ls = new ArrayList<>();
        ls.add(shuffleButton);
        return ls;
    }

    private App app;
    private ImageView searchIcon;
    private TextViewExt titleView;
    private AppCompatEditText searchEdit;
    private TextViewExt emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private FolderAdapter folderAdapter;
    /**
     * Full, sorted folder list from the last load. Search, shuffle and delete all read or edit it,
     * and displayedFolders is rebuilt from it.
     */
    private ArrayList<MediaGroup> folders = new ArrayList<>();
    /**
     * This is the list object given to FolderAdapter, so it is only cleared and refilled in place,
     * never reassigned, and the adapter is notified after each change.
     */
    private ArrayList<MediaGroup> displayedFolders = new ArrayList<>();
    /**
     * Read once from the launch extras in onCreate; when true, the load keeps only the folders
     * named in the favorite playlist.
     */
    private boolean favoritePlaylist = false;
    private IVFilterColor shuffleButton;

    /**
     * Latest keyword search. A new keystroke cancels it before starting the next one, and a
     * cancelled AsyncTask never reaches onPostExecute, so results for an older keyword do not
     * replace newer ones.
     */
    private FolderSearchTask searchTask = null;
    /**
     * Backdrop view faded in and out by the popup open and close events handled in onMessageEvent.
     */
    private View popupBackground;

    private RecyclerView recyclerView;

    @Override
    public void onBackPressed() {
        // An open popup consumes the back press by being dismissed. Otherwise the keyboard is
        // hidden and normal back handling runs.
        if (MediaPopups.dismissPopup()) {
            return;
        }
        // The keyboard call is wrapped in a catch-all so a failure here never blocks leaving the
        // screen.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        setContentView(R.layout.activity_folder);
        popupBackground = findViewById(R.id.activity_folder_bgPopupWindow);
        try {
            // getExtras() returns null when the intent has no extras; the catch turns that case
            // into the default false.
            favoritePlaylist = getIntent().getExtras().getBoolean("favoritePlaylist", false);
        } catch (Exception e) {

        }

        searchEdit = findViewById(R.id.activity_folder_actionbar_etSearch);
        titleView = findViewById(R.id.activity_folder_actionbar_tvTitle);
        searchIcon = findViewById(R.id.activity_folder_actionbar_ivSearch);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon works as a toggle. When the field has focus, the tap closes it and
                // hides the keyboard. When it lacks focus, the tap opens the field, focuses it and
                // forces the keyboard up.
                if (searchEdit.hasFocus()) {
                    searchEdit.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    searchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                } else {
                    searchEdit.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    searchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus alone decides the icon and whether the title or the search field shows.
                // Clearing focus from anywhere, such as the IME search action, therefore also
                // restores the title.
                if (hasFocus) {
                    searchIcon.setImageResource(R.drawable.ic_close_white_48dp);
                    searchEdit.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search_white_48dp);
                    searchEdit.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs only while the field is focused; text changes made without focus
                // are ignored.
                if (searchEdit.isFocused()) {
                    // FolderSearchTask applies FileUtils.normalize with the same flags to each
                    // folder name, so both sides are compared in the same form.
                    String keyword = FileUtils.normalize(searchEdit.getText().toString(), true, true);

                    // An empty keyword restores the full list synchronously, without starting a
                    // background task.
                    if (keyword.isEmpty()) {
                        displayedFolders.clear();
                        displayedFolders.addAll(folders);

                        folderAdapter.notifyDataSetChanged();
                    } else {
                        if (searchTask != null && !searchTask.isCancelled()) {
                            searchTask.cancel(true);
                        }

                        searchTask = new FolderSearchTask();
                        searchTask.execute(keyword);
                    }
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for other actions
                // keeps the editor's default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.activity_folder_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shuffleButton = (IVFilterColor) findViewById(R.id.activity_folder_ivShuffle);

        emptyView = (TextViewExt) findViewById(R.id.activity_folder_tvNoData);

        recyclerView = (RecyclerView) findViewById(R.id.activity_folder_rcView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_folder_swipeRefresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerDecoration(activity));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh goes ahead only when both read and write storage permissions are
                // already granted. This listener does not request them.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // DataHolderNew.load rebuilds the media data first. runOnUiThread makes sure
                    // the load task starts on the main thread, as AsyncTask requires, whatever
                    // thread onLoaded runs on.
                    DataHolderNew.load(activity, app.database, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new FolderLoadTask(FolderActivity.this).execute();
                                }
                            });
                        }
                    });
                }
            }
        });

        // The adapter renders displayedFolders. The 1 passed here is the same value each
        // MediaGroup gets from setType and the "type" extra sent to ListMusicActivity.
        folderAdapter = new FolderAdapter(activity, displayedFolders, 1, new FolderListener() {
            @Override
            public void onFolderClick(MediaGroup data) {
                if (recyclerView != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }

                // ListMusicActivity receives type 1 and the folder's name, which the load task set
                // from the folder map key.
                Intent intent = new Intent(activity, ListMusicActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("name", data.getName());
                startActivity(intent);
            }

            @Override
            public void onFolderMore(final MediaGroup data) {
                if (recyclerView != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }

                MediaPopups.showItemPopup(FolderActivity.this, data, recyclerView, new MediaPopups.ItemCallback() {
                    @Override
                    public void onDelete() {
                        try {
                            // Both lists are updated by object equality so the master list and the
                            // filtered list stay in step. Removing an item that is absent just
                            // returns false.
                            folders.remove(data);
                            displayedFolders.remove(data);
                        } catch (Exception e) {

                        }

                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onArtworkReset() {
                        // Artwork resets and favorite changes leave list membership alone, so only
                        // a rebind is needed. The favorites-first order is not recomputed until
                        // the next load.
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFavoriteChanged() {
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(folderAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (positive dy) hides the shuffle button. Any other scroll event,
                // including scrolling up or dy of 0, shows it again.
                if (dy > 0) {
                    setShuffleVisible(false);
                } else {
                    setShuffleVisible(true);
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when ArtworkUtils.isClickAllowed returns false.
                if (ArtworkUtils.isClickAllowed()) {
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // Shuffle picks from folders, the full list, not the search-filtered
                        // displayedFolders. An empty list does nothing.
                        if (folders.size() > 0) {
                            int idFolder = new Random().nextInt(folders.size());
                            // The audio list of the randomly picked folder is copied into a plain
                            // id array because PlaybackController.playFromList takes ids plus a start
                            // index.
                            long[] ids = new long[folders.get(idFolder).getSongs().size()];
                            for (int i = 0; i < ids.length; i++) {
                                ids[i] = folders.get(idFolder).getSongs().get(i).getId();
                            }
                            // With 5 folders, idFolder is 0 to 4; if that folder holds 12 songs,
                            // currentIndex is 0 to 11 and ids[currentIndex] becomes the current
                            // song. A folder with no songs makes nextInt(0) throw
                            // IllegalArgumentException, which the outer catch swallows, so nothing
                            // plays.
                            int currentIndex = new Random().nextInt(ids.length);

                            PlaybackController.playFromList(FolderActivity.this, ids, currentIndex);

                            // The setting records folder type 1, the folder name and the starting
                            // song id, after playback has already been started.
                            setting.setCurrentFolderType(1L);
                            setting.setCurrentFolderName(folders.get(idFolder).getName());
                            setting.setCurrentSong(ids[currentIndex]);
                        }

                    } catch (Exception e) {

                    }
                }
            }
        });

        // The first load reads whatever DataHolderNew already holds, without calling
        // DataHolderNew.load as the refresh does.
        new FolderLoadTask(this).execute();
    }

    /**
     * Set while a slide animation runs so that scroll events arriving meanwhile are ignored
     * instead of starting a competing animation. It is reset only in onAnimationEnd.
     */
    private boolean animating = false;

    /**
     * Slides the shuffle button between translationY 0 (shown) and 68dp down (hidden) over 400 ms.
     * Each branch first checks the current offset so a button already in place does not animate
     * again.
     */
    private void setShuffleVisible(boolean visible) {
        if (animating) return;
        if (visible) {
            // Any nonzero offset counts as hidden, so showing always animates back to exactly 0.
            if (shuffleButton.getTranslationY() != 0) {
                animating = true;
                shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        } else {
            // Only a button resting at 0 starts hiding; the 68dp offset goes through
            // FileUtils.dpToPx before it is used as a translation.
            if (shuffleButton.getTranslationY() == 0) {
                animating = true;
                shuffleButton.animate().translationY(FileUtils.dpToPx(activity, 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    }

    /**
     * Loads folder groups in the background and publishes them to the activity on the main thread.
     * The activity is held through a WeakReference so onPostExecute can skip its work once the
     * activity has been collected.
     */
    class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<MediaGroup>> {
        private WeakReference<FolderActivity> activityRef;

        public FolderLoadTask(FolderActivity a) {
            activityRef = new WeakReference<FolderActivity>(a);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so it can show the spinner and hide the empty
            // view before loading starts.
            swipeRefresh.setRefreshing(true);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<MediaGroup> doInBackground(Void... voids) {
            ArrayList<MediaGroup> result = new ArrayList<>();

            try {
                // Reads the folder map that DataHolderNew already holds; this task does not load
                // it itself.
                HashMap<String, ArrayList<AudioData>> map = DataHolderNew.getListMusicByFolder();

                if (favoritePlaylist) {
                    Playlist favoritePlaylist = null;
                    List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), activity);
                    for (Playlist playlist : playlists) {
                        // The favorite playlist is identified by getId() == -3L, the same test
                        // used again in onPostExecute.
                        if (playlist.getId() == -3L) {
                            favoritePlaylist = playlist;
                            break;
                        }
                    }

                    if (favoritePlaylist != null) {
                        // Favorite mode keeps only the map entries whose key appears among the
                        // playlist's ext item names. Without a favorite playlist, the result stays
                        // empty.
                        ArrayList<String> fvPaths = favoritePlaylist.getExtItemNames(activity);
                        for (Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                            if (fvPaths.contains(entry.getKey())) {
                                MediaGroup mediaGroup = new MediaGroup(entry.getKey(), entry.getValue());
                                mediaGroup.setType(1);
                                result.add(mediaGroup);
                            }
                        }
                    }
                } else {
                    for (Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                        MediaGroup mediaGroup = new MediaGroup(entry.getKey(), entry.getValue());
                        mediaGroup.setType(1);
                        result.add(mediaGroup);
                    }
                }

                // Collections.sort is stable, and sorting by name ignoring case gives an
                // alphabetical base such as alpha, Beta, gamma. onPostExecute builds on this order
                // when it moves favorites forward.
                Collections.sort(result, new Comparator<MediaGroup>() {
                    @Override
                    public int compare(MediaGroup o1, MediaGroup o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
            } catch (Exception e) {

            }

            // On any exception the partly built, possibly empty or unsorted list is still
            // returned, so the UI shows whatever was gathered.
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> mediaGroups) {
            super.onPostExecute(mediaGroups);

            // All updates are skipped once the activity has been garbage-collected.
            if (activityRef != null && activityRef.get() != null) {
                FolderActivity a = activityRef.get();
                a.swipeRefresh.setRefreshing(false);

                // The playlists are loaded again here on the main thread to decide the order of
                // the list.
                Playlist favoritePlaylist = null;
                List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), activity);
                for (Playlist playlist : playlists) {
                    if (playlist.getId() == -3L) {
                        favoritePlaylist = playlist;
                        break;
                    }
                }

                if (favoritePlaylist == null) {
                    a.folders.clear();
                    a.folders.addAll(mediaGroups);
                } else {
                    // favorite folders go to the top of the list
                    a.folders.clear();
                    // Each favorite is inserted at index 0, so favorites end up ahead of the rest
                    // in reverse sorted order. For example, sorted A, B(fav), C, D(fav) becomes
                    // B,A then B,A,C and finally D,B,A,C.
                    for (MediaGroup group : mediaGroups) {
                        if (favoritePlaylist.hasExtItem(FolderActivity.this, group.getName())) {
                            a.folders.add(0, group);
                        } else {
                            a.folders.add(group);
                        }
                    }
                }

                // Any active search filter is dropped: the displayed list is reset to the full
                // list even if the search field still holds text.
                a.displayedFolders.clear();
                a.displayedFolders.addAll(folders);

                a.folderAdapter.notifyDataSetChanged();

                // The empty view follows the full list, not a search result.
                if (a.folders.size() == 0) {
                    a.emptyView.setVisibility(View.VISIBLE);
                } else {
                    a.emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Filters folders by keyword in the background and replaces displayedFolders with the matches
     * on the main thread.
     */
    class FolderSearchTask extends AsyncTask<String, Void, ArrayList<MediaGroup>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<MediaGroup> doInBackground(String... keywords) {
            ArrayList<MediaGroup> result = new ArrayList<>();

            for (MediaGroup folder : folders) {
                // Only the last path segment of the folder name is compared. For a name ending in
                // /Music/Rock, only Rock is matched against the keyword.
                File f = new File(folder.getName());

                // contains makes this a substring match. keywords[0] is the keyword that
                // afterTextChanged has already normalized.
                if (FileUtils.normalize(f.getName(), true, true).contains(keywords[0])) {
                    result.add(folder);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> mediaGroups) {
            super.onPostExecute(mediaGroups);

            displayedFolders.clear();
            displayedFolders.addAll(mediaGroups);

            folderAdapter.notifyDataSetChanged();

            // Here the empty view reflects the filtered list, so a search with no matches shows
            // it.
            if (displayedFolders.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so views can be touched directly. Action
     * strings not listed fall through the switch and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(ActionEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_gen_new_data": {
                    // Reloads from DataHolderNew's current data without the permission check or
                    // DataHolderNew.load step that the refresh uses.
                    new FolderLoadTask(FolderActivity.this).execute();
                    break;
                }
                case "action_list_file_open_popup": {
                    // Fades the backdrop in to full opacity over 400 ms and makes it visible at
                    // the start so the fade can be seen.
                    popupBackground.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            popupBackground.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    break;
                }
                case "action_list_file_close_popup": {
                    // Fades the backdrop out over 400 ms and sets it to GONE only when the
                    // animation ends, so it stays on screen while fading. setListener replaces any
                    // listener left from the fade-in.
                    popupBackground.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            popupBackground.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    // The surrounding catch-all swallows failures from any branch, including the
                    // NullPointerException a switch throws on a null action string.
                    break;
                }
            }
        } catch (Exception e) {

        }
    }
}
