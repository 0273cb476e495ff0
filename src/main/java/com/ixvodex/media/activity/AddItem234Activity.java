/*
 * Looks up the target playlist from the launching intent and maps its id to the library grouping
 * it draws from. Any other id, or a playlist that is not found, closes the screen at once. The
 * groups not yet in the playlist are sorted by name and handed to MediaGroupAdapter, whose
 * selection callback keeps selectedCount and the add button in step. On add, the checked names are
 * appended to the names the playlist already holds, and the merged list is written back before the
 * screen closes.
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

import app.adapter.GroupSelectListener;
import app.adapter.MediaGroupAdapter;
import app.base.ThemeActivity;
import app.data.Playlist;
import model.MediaGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks artists (playlist -1), albums (-2) or folders (-3) into that favourite group: the groups
 * not in it yet are listed with check boxes, and the add button stores the checked ones.
 */
public class AddItem234Activity extends ThemeActivity {

    private App mediaApp;
    private Playlist playlist;
    private ArrayList<MediaGroup> groups = new ArrayList<>();
    private MediaGroupAdapter adapter;
    private TextView addButton;
    /**
     * Number of checked groups. It drives the button label and its enabled state, and it starts at
     * 0 so the button starts disabled.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaApp = (App) getApplication();
        setContentView(R.layout.activity_add_song);

        // 0 is the fallback when the extra is missing. It matches none of the three favourite ids,
        // so source stays null and the screen closes.
        long playlistId = getIntent().getLongExtra("playlistId", 0);
        for (Playlist item : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), this)) {
            if (item.getId() == playlistId) {
                playlist = item;
                break;
            }
        }
        // Group type per favourite playlist: 2 artist, 3 album, 1 folder.
        HashMap<String, ArrayList<AudioData>> source;
        int type;
        if (playlistId == -1) {
            source = DataHolderNew.getListMusicByArtist();
            type = 2;
        } else if (playlistId == -2) {
            source = DataHolderNew.getListMusicByAlbum();
            type = 3;
        } else if (playlistId == -3) {
            source = DataHolderNew.getListMusicByFolder();
            type = 1;
        } else {
            source = null;
            type = 0;
        }
        if (playlist == null || source == null) {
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

        // Names already in the playlist. Groups with these keys are left out of the list, and this
        // same list later receives the checked names, so the written list keeps the old entries
        // first.
        final ArrayList<String> present = playlist.getExtItemNames(this);
        for (Map.Entry<String, ArrayList<AudioData>> entry : source.entrySet()) {
            if (!present.contains(entry.getKey())) {
                MediaGroup group = new MediaGroup(entry.getKey(), entry.getValue());
                group.setType(type);
                groups.add(group);
            }
        }
        // Sorts case-insensitively, so "abba" comes before "Beatles". The HashMap gives no order
        // of its own.
        Collections.sort(groups, new Comparator<MediaGroup>() {
            public int compare(MediaGroup a, MediaGroup b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        RecyclerView recyclerView = findViewById(R.id.activity_add_song_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MediaGroupAdapter(this, groups, new GroupSelectListener() {
            @Override
            public void onGroupSelected(MediaGroup group, float x, float y, float xThumb, float yThumb) {
                // Relies on the group's selected flag already holding its new state when the
                // adapter calls back, so checking adds 1 and unchecking takes 1 away.
                selectedCount += group.isSelected() ? 1 : -1;
                updateAddButton();
            }
        });
        recyclerView.setAdapter(adapter);
        // An empty list, for example when every artist is already in the playlist, shows the
        // no-data text instead.
        findViewById(R.id.activity_add_song_tvNoData).setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);

        addButton = findViewById(R.id.activity_add_song_tvAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second guard alongside the disabled state of the button.
                if (selectedCount == 0) {
                    return;
                }
                // The whole list is written at once; it also works when the group's file does not
                // exist yet.
                for (MediaGroup group : groups) {
                    if (group.isSelected()) {
                        present.add(group.getName());
                    }
                }
                playlist.replaceExtItems(AddItem234Activity.this, present);
                finish();
            }
        });
        updateAddButton();
    }

    private void updateAddButton() {
        // Puts the count in place of the xxxxxx token in the label, so 3 checked groups give the
        // label with 3. With 0 the button is disabled and drawn at half opacity.
        addButton.setText(getString(R.string.add_song_text_add_items).replace("xxxxxx", String.valueOf(selectedCount)));
        addButton.setEnabled(selectedCount > 0);
        addButton.setAlpha(selectedCount > 0 ? 1f : 0.5f);
    }
}
