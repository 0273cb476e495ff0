/*
 * Finds the playlist named by the launching intent and closes at once when none matches. The
 * playlist's current song ids are collected. Each song of the sorted library list that is not
 * among them becomes a PlayingItem for SongSelectAdapter. The adapter's callback keeps
 * selectedCount, which later sizes the id array built on add. The ids are passed to the playlist
 * in list order, and the screen closes.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.adapter.SongSelectAdapter;
import app.adapter.SongSelectListener;
import app.base.ThemeActivity;
import app.data.Playlist;
import model.PlayingItem;

import java.util.ArrayList;

/**
 * Picks songs into the playlist whose id comes in the "playlistId" extra: the library's songs
 * that the playlist does not hold yet are listed with check boxes, and the add button appends the
 * checked ones in list order.
 */
public class AddSongActivity extends ThemeActivity {

    private App mediaApp;
    private Playlist playlist;
    private ArrayList<PlayingItem> songs = new ArrayList<>();
    private SongSelectAdapter adapter;
    private TextView addButton;
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaApp = (App) getApplication();
        setContentView(R.layout.activity_add_song);

        long playlistId = getIntent().getLongExtra("playlistId", 0);
        for (Playlist item : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), this)) {
            if (item.getId() == playlistId) {
                playlist = item;
                break;
            }
        }
        if (playlist == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.activity_add_song_actionbar_tvTitle)).setText(playlist.getName());
        findViewById(R.id.activity_add_song_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ids are boxed into a list so that contains can be used. Each lookup scans the whole
        // list, so the check below costs library size times playlist size.
        ArrayList<Long> present = new ArrayList<>();
        for (long id : playlist.getSongIdArray()) {
            present.add(id);
        }
        for (AudioData audio : DataHolderNew.getListMusicAllSorted()) {
            if (!present.contains(audio.getId())) {
                songs.add(new PlayingItem(audio, false));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.activity_add_song_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongSelectAdapter(this, songs, new SongSelectListener() {
            @Override
            public void onSongSelected(PlayingItem songItem, float x, float y, float xThumb, float yThumb) {
                // Same rule as the group picker: the item's selected flag already holds its new
                // state, so checking adds 1 and unchecking takes 1 away.
                selectedCount += songItem.isSelected() ? 1 : -1;
                updateAddButton();
            }
        });
        recyclerView.setAdapter(adapter);
        // The no-data text shows when the playlist already holds every song, or when the library
        // is empty.
        findViewById(R.id.activity_add_song_tvNoData).setVisibility(songs.size() == 0 ? View.VISIBLE : View.GONE);

        addButton = findViewById(R.id.activity_add_song_tvAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCount == 0) {
                    return;
                }
                // The array is sized by the running count, and the i < ids.length check keeps
                // writes inside it. With 2 counted, only the first two checked songs in list order
                // are taken.
                long[] ids = new long[selectedCount];
                int i = 0;
                for (PlayingItem item : songs) {
                    if (item.isSelected() && i < ids.length) {
                        ids[i++] = item.getAudioData().getId();
                    }
                }
                playlist.addSongs(ids);
                finish();
            }
        });
        updateAddButton();
    }

    private void updateAddButton() {
        // Same label rule as in the group picker: xxxxxx becomes the count, and 0 disables and
        // dims the button.
        addButton.setText(getString(R.string.add_song_text_add_items).replace("xxxxxx", String.valueOf(selectedCount)));
        addButton.setEnabled(selectedCount > 0);
        addButton.setAlpha(selectedCount > 0 ? 1f : 0.5f);
    }
}
