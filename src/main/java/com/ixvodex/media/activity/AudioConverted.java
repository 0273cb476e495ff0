/*
 * Lists every song from every folder whose key contains "AudioConverted", collected from
 * DataHolderNew's songs-by-folder map in its iteration order, and plays them on tap. Tapping a
 * song queues the whole collected list from that song and saves the folder type, the song's parent
 * directory and its id as the current playback settings. With no such songs, only the no-data text
 * is shown.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.adapter.AudioListAdapter3;
import app.adapter.AudioSelectListener;
import app.base.ThemeActivity;
import app.data.Setting;
import app.media.util.PlaybackController;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AudioConverted extends ThemeActivity {

    /**
     * Same object as the base class's app field, used for the settings DAO.
     */
    private App mediaApp;
    private ArrayList<AudioData> convertedSongs = new ArrayList<>();
    private TextView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_converted);
        mediaApp = app;
        TextView title = findViewById(R.id.activity_audio_converted_actionbar_tvTitle);
        title.setTypeface(BaseTypeface.getInstance().getMedium());

        noDataView = findViewById(R.id.activity_audio_converted_tvNoData);

        findViewById(R.id.activity_audio_converted_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByFolder().entrySet()) {
            // Substring match on the map key, so songs from several matching folders are appended
            // one after another.
            if (entry.getKey().contains("AudioConverted"))
                convertedSongs.addAll(entry.getValue());
        }

        // With no matches, the list gets no layout manager or adapter and only the no-data text
        // appears.
        if (convertedSongs != null && convertedSongs.size() != 0) {
            AudioListAdapter3 adapter = new AudioListAdapter3(activity, convertedSongs, new AudioSelectListener() {
                @Override
                public void onAudioSelected(AudioData audio) {
                    // Builds the queue from the whole list on each tap; indexOf finds the first
                    // equal entry, so tapping the third of five songs starts a 5-id queue at index
                    // 2.
                    int size = convertedSongs.size();
                    long[] songIds = new long[size];
                    for (int i = 0; i < size; i++)
                        songIds[i] = convertedSongs.get(i).getId();

                    try {
                        PlaybackController.playFromList(AudioConverted.this, songIds, convertedSongs.indexOf(audio));
                        Setting setting = Setting.getInstance(mediaApp.database.settingDao());
                        // Saves folder type 1 and the tapped file's parent directory, which can
                        // differ from other queued songs when several folders matched.
                        setting.setCurrentFolderType(1L);
                        String path = (new File(audio.getData())).getParent();

                        setting.setCurrentFolderName(path);
                        setting.setCurrentSong(audio.getId());

                    } catch (Exception ignored) {
                    }
                }
            });

            RecyclerView recyclerView = findViewById(R.id.activity_audio_converted_rcView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        } else
            noDataView.setVisibility(View.VISIBLE);
    }
}
