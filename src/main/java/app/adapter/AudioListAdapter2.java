/*
 * Shows a list of audio tracks in a RecyclerView and passes taps on to an AudioListener. Each row
 * shows the title, artist, thumbnail and duration of the AudioData at its position. The view
 * holder sets click handlers on the whole row, the artist text and the more button, and each
 * handler maps the row's current adapter position back into the shared songs list. The listType
 * given at construction decides both whether the artist text gets a trailing " >" and whether it
 * gets a click handler, so the two always agree.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;

import util.FileUtils;
import artwork.ArtworkUtils;

import java.io.File;
import java.util.ArrayList;

public class AudioListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private AudioListener listener;
    private ArrayList<AudioData> songs = new ArrayList<>();
    /**
     * List variant. Only the value 2 is tested, and it switches the artist text to a plain,
     * non-clickable form.
     */
    private int listType = 0;

    public AudioListAdapter2(int type, Context ctx, ArrayList<AudioData> songs, AudioListener listener){
        this.context = ctx;
        this.listType = type;
        this.listener = listener;
        // The list is stored by reference, so changes the caller makes to it show up here once the
        // adapter is notified.
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing in
        // getItemCount.
        if(songs == null){
            return 0;
        }
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;

        AudioData audioData = songs.get(position);
        if(audioData == null){
            return;
        }
        // When the display name is null or empty, the title falls back to the last segment of the
        // file path, e.g. "/storage/Music/track.mp3" gives "track.mp3".
        if(TextUtils.isEmpty(audioData.getDisplayName())){
            audioViewHolder.titleView.setText(new File(audioData.getData()).getName());
        } else {
            audioViewHolder.titleView.setText(audioData.getDisplayName());
        }

        // Type 2 lists show the artist as plain text, others as a clickable link
        if(listType != 2){
            audioViewHolder.artistView.setText(audioData.getArtist() + " >");
        } else {
            audioViewHolder.artistView.setText(audioData.getArtist());
        }

        // The thumbnail is requested at the list_all_thumbnail_size dimension, converted to whole
        // pixels.
        ArtworkUtils.loadThumbnail(context, audioData, audioViewHolder.thumbnail, context.getResources().getDimensionPixelSize(R.dimen.list_all_thumbnail_size));
        // Duration is stored in milliseconds and divided down to whole seconds before formatting,
        // so 185400 becomes 185 seconds.
        audioViewHolder.durationView.setText(FileUtils.formatDuration(audioData.getDuration()/1000));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_local_item, parent, false));
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView titleView;
        private TextView artistView;
        private ImageView moreButton;
        private TextView durationView;

        public AudioViewHolder(final View v){
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns a negative value while the row is being removed
                    // or before layout settles. The size check covers a list that shrank without a
                    // rebind. In either case the tap is dropped.
                    int pos = getAdapterPosition();
                    if(pos < 0){
                        return;
                    }
                    if(songs.size() <= pos){
                        return;
                    }
                    if(listener != null){
                        // The listener receives the AudioData itself rather than its position.
                        listener.onSongClick(songs.get(pos));
                    }
                }
            });
            thumbnail = v.findViewById(R.id.playlist_local_item_ivIcon);
            titleView = v.findViewById(R.id.playlist_local_item_tvTitle);
            artistView = v.findViewById(R.id.playlist_local_item_tvArtist);
            // Same condition as in onBindViewHolder, so only rows whose artist text has the " >"
            // suffix react to artist taps.
            if(listType != 2){
                artistView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if(pos < 0){
                            return;
                        }
                        if(songs.size() <= pos){
                            return;
                        }
                        if(listener != null){
                            listener.onArtistClick(songs.get(pos));
                        }
                    }
                });
            }
            moreButton = v.findViewById(R.id.playlist_local_item_ivMore);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if(pos < 0){
                        return;
                    }
                    if(songs.size() <= pos){
                        return;
                    }
                    if(listener != null){
                        listener.onSongMoreClick(songs.get(pos));
                    }
                }
            });
            durationView = v.findViewById(R.id.playlist_local_item_tvTime);
        }
    }
}
