/*
 * Drives a two-column grid from two lists. allAlbums is filled by loadAlbums on a background task
 * and swapped in on the UI thread. shownAlbums is the subset that filter keeps for the current
 * search text. Every reload, whether from onCreate, a favourites change or the data event, goes
 * through loadAlbums and then filter, so text already in the search box keeps applying. Taps open
 * the album's song list, the more button opens the item popup whose callbacks patch the lists, and
 * event bus actions reload data or fade the popup backdrop.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.IVFilterColor;

import app.adapter.AlbumAdapter;
import app.adapter.FolderMenuListener;
import app.base.ThemeActivity;
import app.data.Playlist;
import app.data.Setting;
import app.media.util.PlaybackController;
import model.MediaGroup;
import app.popup.MediaPopups;
import common.ActionEvent;
import util.AppExecutor;
import artwork.ArtworkUtils;
import util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of albums, like ArtistActivity for artists: every album, or with the "favoritePlaylist"
 * extra only the albums in the favourite albums playlist (id -2). Search filters by name; the
 * shuffle button plays a random song of a random album. It uses the artist screen's layout.
 */
public class AlbumActivity extends ThemeActivity {

    private App mediaApp;
    private ImageView searchIcon, favoriteIcon;
    private AppCompatEditText searchEdit;
    private TextViewExt titleView;
    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private TextViewExt emptyView;
    private IVFilterColor shuffleButton;
    private View popupBackground;
    /**
     * Set once from the intent. It hides the favourites shortcut and limits loadAlbums to the
     * favourite names.
     */
    private boolean favoritePlaylist = false;
    /**
     * True while the shuffle button's slide runs. Further show or hide requests are dropped until
     * the slide ends.
     */
    private boolean animating = false;

    /**
     * Every album from the last load, unfiltered. The shuffle button picks from this list, not
     * from the search result.
     */
    private ArrayList<MediaGroup> allAlbums = new ArrayList<>();
    /**
     * The adapter holds this list by reference, so it is only refilled in place.
     */
    private ArrayList<MediaGroup> shownAlbums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaApp = (App) getApplication();
        setContentView(R.layout.activity_artist);
        popupBackground = findViewById(R.id.activity_artist_bgPopupWindow);
        searchEdit = findViewById(R.id.activity_artist_actionbar_etSearch);
        titleView = findViewById(R.id.activity_artist_actionbar_tvTitle);
        searchIcon = findViewById(R.id.activity_artist_actionbar_ivSearch);
        favoriteIcon = findViewById(R.id.activity_artist_actionbar_ivFavorite);
        shuffleButton = findViewById(R.id.activity_artist_ivShuffle);
        emptyView = findViewById(R.id.activity_artist_tvNoData);
        recyclerView = findViewById(R.id.activity_artist_rcView);

        favoritePlaylist = getIntent().getBooleanExtra("favoritePlaylist", false);
        titleView.setText(getString(favoritePlaylist ? R.string.playlist_name_album_favorite : R.string.home_bottom_bar_title_album));
        if (favoritePlaylist) {
            favoriteIcon.setVisibility(View.GONE);
        }

        findViewById(R.id.activity_artist_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Opens a second copy of this screen in favourites mode on top of this one.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AlbumActivity.this, AlbumActivity.class);
                intent.putExtra("favoritePlaylist", true);
                startActivity(intent);
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus tells whether search is open. Closing clears the text, which runs filter
                // with an empty query and shows every album again. It then drops focus, so the
                // focus listener swaps the header back.
                if (searchEdit.hasFocus()) {
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    hideKeyboard();
                } else {
                    searchEdit.setVisibility(View.VISIBLE);
                    searchEdit.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });
        // This is the one place that switches the header between the title and the search box. The
        // favourites icon stays hidden while searching, and it is always hidden in favourites
        // mode.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                searchIcon.setImageResource(focused ? R.drawable.ic_close_white_48dp : R.drawable.ic_search_white_48dp);
                searchEdit.setVisibility(focused ? View.VISIBLE : View.GONE);
                titleView.setVisibility(focused ? View.GONE : View.VISIBLE);
                favoriteIcon.setVisibility(focused || favoritePlaylist ? View.GONE : View.VISIBLE);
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
            public void afterTextChanged(Editable editable) {
                // Filters on every edit, using the text as it stands after the change.
                filter(editable.toString());
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        albumAdapter = new AlbumAdapter(this, shownAlbums, new FolderMenuListener() {
            @Override
            public void onFolderClick(MediaGroup folder) {
                hideKeyboard();
                Intent intent = new Intent(AlbumActivity.this, ListMusicActivity.class);
                // Type 3 marks an album group.
                intent.putExtra("type", 3);
                intent.putExtra("name", folder.getName());
                startActivity(intent);
            }

            @Override
            public void onFolderMore(final MediaGroup folder) {
                hideKeyboard();
                MediaPopups.showItemPopup(AlbumActivity.this, folder, recyclerView, new MediaPopups.ItemCallback() {
                    @Override
                    public void onDelete() {
                        // Removed from both lists, because a later filter rebuilds shownAlbums
                        // from allAlbums and would otherwise bring the album back.
                        allAlbums.remove(folder);
                        shownAlbums.remove(folder);
                        albumAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onArtworkReset() {
                        albumAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFavoriteChanged() {
                        // In favourites mode an album taken out of the favourites leaves the grid.
                        if (favoritePlaylist) {
                            loadAlbums();
                        } else {
                            albumAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(albumAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A dy above 0 means the content moved toward the end, so the button slides away.
                // Scrolling back, or a zero step, brings it back.
                toggleShuffleButton(dy <= 0);
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap guard in ArtworkUtils drops a tap that comes within 500 ms of the last
                // allowed one, on this or any other control that uses the guard.
                if (ArtworkUtils.isClickAllowed()) {
                    try {
                        // An empty library leaves the click without effect.
                        if (allAlbums.size() > 0) {
                            MediaGroup album = allAlbums.get(new Random().nextInt(allAlbums.size()));
                            int size = album.getSongs().size();
                            long[] ids = new long[size];
                            for (int i = 0; i < size; i++) {
                                ids[i] = album.getSongs().get(i).getId();
                            }
                            // An empty album makes nextInt throw, and the click is dropped.
                            int songIndex = new Random().nextInt(size);
                            // The whole album's ids go to the controller with the random index, so
                            // index 2 of a 5-song album points at its third song.
                            PlaybackController.playFromList(AlbumActivity.this, ids, songIndex);
                            // Records what is now playing: folder type 3 for an album, the album's
                            // name and the chosen song id.
                            Setting setting = Setting.getInstance(mediaApp.database.settingDao());
                            setting.setCurrentFolderType(3L);
                            setting.setCurrentFolderName(album.getName());
                            setting.setCurrentSong(ids[songIndex]);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        loadAlbums();
    }

    /**
     * Builds the album groups off the UI thread, sorted by name; in favourites mode only the
     * albums named in the favourite albums playlist are kept.
     */
    private void loadAlbums() {
        // Hidden while loading so the no-data text does not show before the result arrives. filter
        // sets it again.
        emptyView.setVisibility(View.GONE);
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaGroup> albums = new ArrayList<>();
                try {
                    // null means no name filter. In favourites mode it starts as an empty list, so
                    // if no playlist with id -2 is found, no album is kept.
                    ArrayList<String> favoriteNames = null;
                    if (favoritePlaylist) {
                        favoriteNames = new ArrayList<>();
                        for (Playlist playlist : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), AlbumActivity.this)) {
                            if (playlist.getId() == -2) {
                                favoriteNames = playlist.getExtItemNames(AlbumActivity.this);
                                break;
                            }
                        }
                    }
                    for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByAlbum().entrySet()) {
                        if (favoriteNames == null || favoriteNames.contains(entry.getKey())) {
                            MediaGroup album = new MediaGroup(entry.getKey(), entry.getValue());
                            album.setType(3);
                            albums.add(album);
                        }
                    }
                    Collections.sort(albums, new Comparator<MediaGroup>() {
                        public int compare(MediaGroup a, MediaGroup b) {
                            return a.getName().compareToIgnoreCase(b.getName());
                        }
                    });
                } catch (Exception ignored) {
                }
                // A failure while building is swallowed, and whatever was collected so far is
                // still posted, possibly an empty list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task can finish after the screen is destroyed, and in that case the
                        // views are left alone.
                        if (isDestroyed()) return;
                        // Cleared and refilled rather than replaced, so the shuffle click and the
                        // popup callbacks keep working on the same list object.
                        allAlbums.clear();
                        allAlbums.addAll(albums);
                        // Reapplies the search box's text so that a reload does not drop an active
                        // filter. getText can return null, and that case counts as an empty query.
                        filter(searchEdit.getText() == null ? "" : searchEdit.getText().toString());
                    }
                });
            }
        });
    }

    private void filter(String query) {
        // The query and each name go through the same normalize call with the same flags, so
        // matching is a plain substring test on both. An empty query after normalizing keeps every
        // album.
        String searchText = FileUtils.normalize(query, true, true);
        shownAlbums.clear();
        for (MediaGroup album : allAlbums) {
            if (searchText.isEmpty() || FileUtils.normalize(album.getName(), true, true).contains(searchText)) {
                shownAlbums.add(album);
            }
        }
        albumAdapter.notifyDataSetChanged();
        // The no-data text shows for an empty library as well as for a query that matches nothing.
        emptyView.setVisibility(shownAlbums.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides the shuffle button 68dp down to hide it and back to show it.
     */
    private void toggleShuffleButton(boolean show) {
        // A request that arrives during a slide is dropped, not queued. The next scroll event asks
        // again.
        if (animating) return;
        // 0 is the resting place. The hidden place is 68dp converted to pixels for this screen.
        float target = show ? 0 : FileUtils.dpToPx(this, 68);
        // If the button is already there, no animation starts and the flag stays clear.
        if (shuffleButton.getTranslationY() == target) return;
        animating = true;
        // The end listener clears the flag so that the next request can run.
        shuffleButton.animate().translationY(target).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        }).start();
    }

    private void hideKeyboard() {
        // Uses the grid's window token. Any exception from the input method call is swallowed.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onImageSaved() {
        super.onImageSaved();
        // The adapter is null until onCreate builds it, so an earlier call only goes to the base
        // class.
        if (albumAdapter != null)
            albumAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<IVFilterColor> getFilterColors() {
        // Only the shuffle button is returned to the base class.
        ArrayList<IVFilterColor> list = new ArrayList<>();
        list.add(shuffleButton);
        return list;
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the back press first, and the screen stays.
        if (MediaPopups.dismissPopup())
            return;
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        // The base class handles the event first, and the actions below add this screen's own
        // handling.
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                // The library data changed, so the groups are rebuilt.
                case "action_gen_new_data":
                    loadAlbums();
                    break;
                case "action_list_file_open_popup":
                    popupBackground.setVisibility(View.VISIBLE);
                    // setListener(null) removes the end listener that a previous fade-out may have
                    // left on the view's animator. Without it, that listener would hide the
                    // backdrop when this fade-in ends.
                    popupBackground.animate().setDuration(400).alpha(1f).setListener(null).start();
                    break;
                case "action_list_file_close_popup":
                    // Fades to transparent and only then sets GONE, so the backdrop leaves the
                    // layout after the fade has finished.
                    popupBackground.animate().setDuration(400).alpha(0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            popupBackground.setVisibility(View.GONE);
                        }
                    }).start();
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
