/*
 * Shows artists as a two-column grid built from DataHolderNew's songs-by-artist map. When started
 * with the favoritePlaylist extra, it shows only the artists named in the playlist whose id is -1.
 * LoadArtistsTask builds the groups off the main thread, fills allArtists, then copies it into
 * shownArtists, the list given to the adapter. SearchArtistsTask later replaces shownArtists with
 * a filtered, sorted subset of allArtists and leaves allArtists alone. The search icon and the
 * edit's focus listener swap the title and favorite icon for the search field, and scrolling
 * slides away the shuffle button, which plays a random artist's songs from a random start. Bus
 * events reload the data or fade the popup backdrop in and out.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.IVFilterColor;

import app.adapter.ArtistAdapter;
import app.adapter.FolderMenuListener;
import app.base.ThemeActivity;
import app.data.Playlist;
import app.data.Setting;
import util.FileUtils;
import model.MediaGroup;
import app.media.util.PlaybackController;
import app.popup.MediaPopups;
import common.ActionEvent;
import artwork.ArtworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistActivity extends ThemeActivity {

    /**
     * Same object as the base class's app field, kept to reach the database for settings and
     * playlists.
     */
    private App mediaApp;
    private ImageView searchIcon, favoriteIcon;
    private AppCompatEditText searchEdit;
    private TextViewExt titleView;

    private RecyclerView recyclerView;
    private ArtistAdapter artistAdapter;
    private TextViewExt emptyView;
    /**
     * Every loaded artist group; only LoadArtistsTask and item deletion change it, and each search
     * filters from it.
     */
    private ArrayList<MediaGroup> allArtists = new ArrayList<>();
    /**
     * Passed to the adapter when it is built and always refilled in place rather than replaced,
     * each time followed by notifyDataSetChanged.
     */
    private ArrayList<MediaGroup> shownArtists = new ArrayList<>();

    private IVFilterColor shuffleButton;
    /**
     * Set from the intent extra in onCreate; LoadArtistsTask reads it to choose between the
     * favorite subset and all artists.
     */
    private boolean favoritePlaylist = false;

    /**
     * True while a shuffle button slide runs; toggleBottomBar ignores calls until onAnimationEnd
     * clears it.
     */
    private boolean animating = false;

    private View popupBackground;
    /**
     * The latest search, kept so a newer query or an emptied field can cancel it before its result
     * lands.
     */
    private SearchArtistsTask searchTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaApp = app;
        setContentView(R.layout.activity_artist);
        popupBackground = findViewById(R.id.activity_artist_bgPopupWindow);

        searchEdit = findViewById(R.id.activity_artist_actionbar_etSearch);
        titleView = findViewById(R.id.activity_artist_actionbar_tvTitle);
        searchIcon = findViewById(R.id.activity_artist_actionbar_ivSearch);
        favoriteIcon = findViewById(R.id.activity_artist_actionbar_ivFavorite);
        // Opens a second instance of this screen in favorite mode rather than filtering the
        // current one.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArtistActivity.this, ArtistActivity.class);
                intent.putExtra("favoritePlaylist", true);
                startActivity(intent);
            }
        });

        // Acts as a toggle: with focus in the field it collapses the search bar and hides the
        // keyboard, otherwise it expands the bar, focuses the field and forces the keyboard open.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit.hasFocus()) {
                    searchEdit.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    searchEdit.clearFocus();
                    ((InputMethodManager) ArtistActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                } else {
                    searchEdit.setVisibility(View.VISIBLE);
                    favoriteIcon.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    searchEdit.requestFocus();
                    ((InputMethodManager) ArtistActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });

        // Repeats the visibility switch on every focus change and swaps the icon between close and
        // search, so losing focus by other routes, such as the search key below, also collapses
        // the bar.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchIcon.setImageResource(R.drawable.ic_close_white_48dp);
                    searchEdit.setVisibility(View.VISIBLE);
                    favoriteIcon.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search_white_48dp);
                    searchEdit.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Changes made while the field lacks focus start no search, and collapsing the bar
                // clears neither the text nor the filtered list.
                if (searchEdit.isFocused()) {
                    // The query and every artist name in SearchArtistsTask go through
                    // FileUtils.normalize with the same flags, so matching compares like with
                    // like.
                    String searchText = FileUtils.normalize(searchEdit.getText().toString(), true, true);
                    // An empty query shows all artists directly without a background task. A task
                    // still in flight is cancelled so it cannot overwrite this list.
                    if (searchText.isEmpty()) {
                        if (searchTask != null)
                            searchTask.cancel(true);
                        shownArtists.clear();
                        shownArtists.addAll(allArtists);
                        artistAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(shownArtists.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // A cancelled AsyncTask delivers no onPostExecute, so only the newest task
                        // can refill shownArtists; typing "a" then "ab" quickly cancels the "a"
                        // task.
                        if ((searchTask != null) && !searchTask.isCancelled())
                            searchTask.cancel(true);
                        searchTask = new SearchArtistsTask();
                        searchTask.execute(searchText);
                    }
                }
            }
        });

        // The keyboard's search key only closes the search, since results already came from
        // typing; returning true stops the editor's default action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEdit.clearFocus();
                    ((InputMethodManager) ArtistActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        findViewById(R.id.activity_artist_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shuffleButton = findViewById(R.id.activity_artist_ivShuffle);
        emptyView = findViewById(R.id.activity_artist_tvNoData);
        recyclerView = findViewById(R.id.activity_artist_rcView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        artistAdapter = new ArtistAdapter(activity, shownArtists, new FolderMenuListener() {
            @Override
            public void onFolderClick(MediaGroup folder) {

                // Hides the keyboard before leaving so it does not stay open over the song list.
                if (recyclerView != null)
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);

                // Opens the artist's song list by name; 2 is the same value this screen sets on
                // every MediaGroup and saves as the current folder type.
                Intent intent = new Intent(activity, ListMusicActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("name", folder.getName());
                startActivity(intent);

            }

            @Override
            public void onFolderMore(MediaGroup folder) {
                if (recyclerView != null)
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                // The popup's callbacks keep this grid in step with what was changed from it.
                MediaPopups.showItemPopup(ArtistActivity.this, folder, recyclerView, new MediaPopups.ItemCallback() {
                    @Override
                    public void onDelete() {
                        try {
                            // Removes the group from both lists so clearing or changing the search
                            // cannot bring it back from allArtists; any exception is swallowed and
                            // the grid is refreshed anyway.
                            allArtists.remove(folder);
                            shownArtists.remove(folder);
                        } catch (Exception ignored) {
                        }

                        if (artistAdapter != null)
                            artistAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onArtworkReset() {
                        if (artistAdapter != null)
                            artistAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFavoriteChanged() {
                        if (artistAdapter != null)
                            artistAdapter.notifyDataSetChanged();
                    }

                });
            }
        });

        recyclerView.setAdapter(artistAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the shuffle button; scrolling up or a zero dy, as
                // RecyclerView reports after a layout, shows it.
                if (dy > 0) {
                    toggleBottomBar(false);
                } else {
                    toggleBottomBar(true);
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickAllowed gates the tap, and any failure in building or starting playback
                // is swallowed.
                if (ArtworkUtils.isClickAllowed())
                    try {
                        Setting setting = Setting.getInstance(mediaApp.database.settingDao());
                        if (allArtists.size() > 0) {
                            // Picks one artist at random, copies its song ids in order, then picks
                            // a random start; an artist with 5 songs gives 5 ids and a start index
                            // from 0 to 4. An artist with no songs makes nextInt(0) throw, which
                            // the catch swallows, so nothing plays.
                            int position = (new Random()).nextInt(allArtists.size());
                            int size = allArtists.get(position).getSongs().size();
                            long[] shuffledIds = new long[size];
                            for (int i = 0; i < size; i++)
                                shuffledIds[i] = (allArtists.get(position).getSongs().get(i).getId());

                            int songIndex = (new Random()).nextInt(size);
                            PlaybackController.playFromList(ArtistActivity.this, shuffledIds, songIndex);
                            // Records what is playing: folder type 2, the artist name as folder
                            // name, and the started song's id.
                            setting.setCurrentFolderType(2L);
                            setting.setCurrentFolderName(allArtists.get(position).getName());
                            setting.setCurrentSong(shuffledIds[songIndex]);
                        }
                    } catch (Exception ignored) {
                    }
            }
        });

        // Must run before LoadArtistsTask starts, because its background work reads
        // favoritePlaylist; with no extras, getExtras() returns null, the exception is swallowed
        // and the flag stays false.
        try {
            favoritePlaylist = getIntent().getExtras().getBoolean("favoritePlaylist", false);
            if (favoritePlaylist)
                titleView.setText(getString(R.string.playlist_name_artist_favorite));
        } catch (Exception ignored) {
        }

        new LoadArtistsTask(ArtistActivity.this).execute();
    }

    /**
     * Slides the shuffle button 68 dp down to hide it or back to zero offset to show it, over 400
     * ms; a show starts whenever the offset is not zero, a hide only from exactly zero.
     */
    private void toggleBottomBar(boolean show) {
        if (animating) return;

        if (show) {
            if (shuffleButton.getTranslationY() != 0) {
                animating = true;
                //noinspection Duplicates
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
        } else if (shuffleButton.getTranslationY() == 0) {
            animating = true;
            //noinspection Duplicates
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

    /**
     * After the base class handles a saved image, redraws every grid item.
     */
    @Override
    public void onImageSaved() {
        super.onImageSaved();
        if (artistAdapter != null)
            artistAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<IVFilterColor> getFilterColors() {
        ArrayList<IVFilterColor> list = new ArrayList<>();
        list.add(shuffleButton);
        return list;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open item popup and is consumed by that.
        if (MediaPopups.dismissPopup())
            return;
        // Hides the keyboard before leaving; a failure here must not block the back navigation.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    /**
     * Builds the artist groups off the main thread and publishes them through the activity held in
     * activityRef.
     */
    class LoadArtistsTask extends AsyncTask<Void, Void, ArrayList<MediaGroup>> {

        private WeakReference<ArtistActivity> activityRef;

        public LoadArtistsTask(ArtistActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<MediaGroup> doInBackground(Void... voids) {
            ArrayList<MediaGroup> artistList = new ArrayList<>();

            // Favorite mode keeps only artists named by the playlist with id -1, in map iteration
            // order and unsorted; if that playlist is missing, the result is empty and the empty
            // view shows.
            if (favoritePlaylist) {
                //noinspection Duplicates
                Playlist favoritePlaylist = null;
                ArrayList<Playlist> list = Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), activity);
                for (Playlist playlist : list)
                    if (playlist.getId() == -1) {
                        favoritePlaylist = playlist;
                        break;
                    }

                if (favoritePlaylist != null) {
                    ArrayList<String> extItemNames = favoritePlaylist.getExtItemNames(ArtistActivity.this);
                    for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByArtist().entrySet()) {
                        if (extItemNames.contains(entry.getKey())) {
                            MediaGroup folder = new MediaGroup(entry.getKey(), entry.getValue());
                            folder.setType(2);
                            artistList.add(folder);
                        }
                    }
                }

            } else {
                // Normal mode wraps every artist entry and sorts by name ignoring case, so "abba"
                // comes before "Beatles".
                for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByArtist().entrySet()) {
                    MediaGroup folder = new MediaGroup(entry.getKey(), entry.getValue());
                    folder.setType(2);
                    artistList.add(folder);
                }
                Collections.sort(artistList, new Comparator<MediaGroup>() {
                    public int compare(MediaGroup a, MediaGroup b) {
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
            }

            return artistList;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> artists) {
            super.onPostExecute(artists);

            // Skips publishing if the activity has already been collected.
            if (activityRef == null || activityRef.get() == null)
                return;

            ArtistActivity activity = activityRef.get();
            activity.allArtists.clear();
            activity.allArtists.addAll(artists);

            activity.shownArtists.clear();
            // Shows the full list, dropping any search filter that was in effect.
            activity.shownArtists.addAll(allArtists);
            activity.artistAdapter.notifyDataSetChanged();

            if (activity.shownArtists.size() == 0)
                activity.emptyView.setVisibility(View.VISIBLE);
            else
                activity.emptyView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Filters allArtists by the normalized query passed as the first parameter, sorts matches by
     * name ignoring case, and replaces shownArtists with them.
     */
    class SearchArtistsTask extends AsyncTask<String, Void, ArrayList<MediaGroup>> {

        @Override
        protected ArrayList<MediaGroup> doInBackground(String... strings) {
            ArrayList<MediaGroup> artistList = new ArrayList<>();

            for (MediaGroup folder : allArtists)
                if (FileUtils.normalize(folder.getName(), true, true).contains(strings[0]))
                    artistList.add(folder);

            Collections.sort(artistList, new Comparator<MediaGroup>() {
                public int compare(MediaGroup a, MediaGroup b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            return artistList;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup> artists) {
            super.onPostExecute(artists);

            // Runs only for a task that was not cancelled, so results of superseded queries never
            // reach the grid.
            shownArtists.clear();
            shownArtists.addAll(artists);
            artistAdapter.notifyDataSetChanged();

            if (shownArtists.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        // Any exception while handling the event is swallowed.
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                // New data triggers a full reload, which also resets shownArtists to all artists.
                case "action_gen_new_data":
                    new LoadArtistsTask(ArtistActivity.this).execute();
                    break;
                case "action_list_file_open_popup": {
                    // Fades the popup backdrop in over 400 ms, making it visible as the fade
                    // starts so it can be seen while alpha rises.
                    popupBackground.animate().setDuration(400).alpha(1f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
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
                }
                case "action_list_file_close_popup": {
                    // Sets the backdrop GONE only after the fade ends, so it stays visible for the
                    // whole animation.
                    popupBackground.animate().setDuration(400).alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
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
            }
        } catch (Exception ignored) {
        }
    }
}
