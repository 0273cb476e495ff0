package com.ixvodex.media.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.base.ThemeActivity;
import artwork.ArtworkUtils;
import util.FileUtils;

/**
 * Shows the details of the song whose id comes in the "id" extra: title, artist, album, length,
 * size, file path and the date it was added. A song that is no longer in the library closes the
 * screen.
 */
public class InformationActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        findViewById(R.id.activity_information_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing extra reads as -1, which finds no song.
        AudioData audio = DataHolderNew.listMusicById.get(getIntent().getLongExtra("id", -1));
        // A song that left the library since the previous screen was built closes this one.
        if (audio == null) {
            finish();
            return;
        }

        // The thumbnail is loaded at the same pixel size as the library list thumbnails.
        ArtworkUtils.loadThumbnail(this, audio, (ImageView) findViewById(R.id.activity_information_ivThumbnail),
                getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size));
        ((TextView) findViewById(R.id.activity_information_tvTitle)).setText(audio.getDisplayName());
        ((TextView) findViewById(R.id.activity_information_tvArtist)).setText(audio.getArtist());
        ((TextView) findViewById(R.id.activity_information_tvAlbum)).setText(audio.getAlbum());
        // The duration is kept in ms and shown as m:ss, e.g. 185000 as 3:05.
        ((TextView) findViewById(R.id.activity_information_tvDuration)).setText(FileUtils.formatDuration(audio.getDuration() / 1000));
        ((TextView) findViewById(R.id.activity_information_tvSize)).setText(FileUtils.formatSize(audio.getSize()));
        ((TextView) findViewById(R.id.activity_information_tvPath)).setText(audio.getData());
        // MediaStore gives the date added in seconds.
        ((TextView) findViewById(R.id.activity_information_tvDate)).setText(FileUtils.formatDate(audio.getDateAdd() * 1000L, "yyyy-MM-dd HH:mm"));
    }
}
