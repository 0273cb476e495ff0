/*
 * Lists playlists, each a MediaFolder, with a name, a fixed folder icon and an item count. A tap
 * on the row or its more button passes the MediaFolder at the holder's current position to the
 * PlaylistClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.model.MediaFolder;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so the caller's later changes show
     * once the adapter is notified.
     */
    private ArrayList<MediaFolder> playlists = new ArrayList<>();
    private Context context;
    private PlaylistClickListener listener;

    public PlaylistAdapter(Context context, ArrayList<MediaFolder> playlists, PlaylistClickListener listener) {
        this.playlists = playlists;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int position) {
        // Only PlaylistHolder is ever created, so the cast holds.
        PlaylistHolder playlistHolder = (PlaylistHolder) holder;
        MediaFolder playlist = playlists.get(position);
        playlistHolder.titleView.setText(playlist.getName());
        // Every row gets the same icon, since no per-playlist artwork is loaded here.
        playlistHolder.thumbView.setImageResource(R.drawable.ext_ic_song_folder);
        // Example: a playlist with 5 items shows "5 " followed by the item string.
        playlistHolder.countView.setText(playlist.getItems().size() + " " + context.getString(R.string.list_audio_playlist_items_item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows reuse the list_video_home_item layout, so the holder looks up views by that
        // layout's ids.
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_home_item, parent, false));
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView countView;
        private ImageView thumbView;
        private ImageView moreView;


        public PlaylistHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is the holder's adapter position and can be negative while the row is
                    // being removed or not yet bound; the bounds check also covers a list that
                    // shrank after binding.
                    if (getAdapterPosition() >= 0 && playlists.size() > getAdapterPosition() && listener != null) {
                        listener.onPlaylistClick(playlists.get(getAdapterPosition()));
                    }
                }
            });
            titleView = itemView.findViewById(R.id.list_video_home_tvName);
            countView = itemView.findViewById(R.id.list_video_home_tvSize);
            thumbView = itemView.findViewById(R.id.list_video_home_ivThumbnail);
            moreView = itemView.findViewById(R.id.list_video_home_ivMore);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the row click; the more button reports the same MediaFolder
                    // through onPlaylistMoreClick.
                    if (getAdapterPosition() >= 0 && playlists.size() > getAdapterPosition() && listener != null) {
                        listener.onPlaylistMoreClick(playlists.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
