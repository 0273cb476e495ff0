/*
 * Lists PlayingItem songs, each with a checkbox, so the user can select songs. Binding shows the
 * track's display name, artist and thumbnail, and the checkbox mirrors the item's selected flag.
 * Tapping the row or the checkbox flips that flag in the shared list and reports the item, with
 * row and thumbnail coordinates, to the SongSelectListener. It inflates the same
 * activity_add_song_item layout as MediaGroupAdapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import model.PlayingItem;
import artwork.ArtworkUtils;

import java.util.ArrayList;

public class SongSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stored by reference. Selection changes are written into these PlayingItem objects.
     */
    private ArrayList<PlayingItem> songs = new ArrayList<>();
    private SongSelectListener listener;

    public SongSelectAdapter(Context context, ArrayList<PlayingItem> songs, SongSelectListener listener){
        this.songs = songs;
        this.context = context;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder vh = (SongViewHolder) holder;
        PlayingItem playingItem = songs.get(position);
        // There is no fallback here, so an empty display name leaves the title blank.
        vh.titleView.setText(playingItem.getAudioData().getDisplayName());
        // The thumbnail size comes from the library item dimension, converted to whole pixels.
        ArtworkUtils.loadThumbnail(context, playingItem.getAudioData(), vh.thumbnail,
                context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size));
        vh.artistView.setText(playingItem.getAudioData().getArtist());
        // Binding from the model keeps a recycled row from showing the previous song's check
        // state.
        vh.checkBox.setChecked(playingItem.isSelected());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_add_song_item, parent, false));
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView thumbnail;
        private AppCompatCheckBox checkBox;

        public SongViewHolder(final View v){
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Negative positions (a row being removed or not yet laid out) and positions
                    // past the end of the list are ignored.
                    if(getAdapterPosition() < 0){
                        return;
                    }
                    if(songs.size() <= getAdapterPosition()){
                        return;
                    }
                    songs.get(getAdapterPosition()).setSelected(!songs.get(getAdapterPosition()).isSelected());
                    if(listener != null){
                        listener.onSongSelected(songs.get(getAdapterPosition()), v.getX(), v.getY(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getX(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getY());
                    }
                    // Row taps do not touch the checkbox, so it is set from the flag after the
                    // listener call.
                    checkBox.setChecked(songs.get(getAdapterPosition()).isSelected());
                }
            });
            titleView = v.findViewById(R.id.activity_add_song_item_tvTitle);
            artistView = v.findViewById(R.id.activity_add_song_item_tvArtist);
            thumbnail = v.findViewById(R.id.activity_add_song_item_ivThumbnail);
            checkBox = v.findViewById(R.id.activity_add_song_item_cb);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition() < 0){
                        return;
                    }
                    if(songs.size() <= getAdapterPosition()){
                        return;
                    }
                    // The CheckBox has already flipped itself on click, so only the model is
                    // toggled to match.
                    songs.get(getAdapterPosition()).setSelected(!songs.get(getAdapterPosition()).isSelected());
                    if(listener != null){
                        listener.onSongSelected(songs.get(getAdapterPosition()), v.getX(), v.getY(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getX(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getY());
                    }
                }
            });
        }
    }
}
