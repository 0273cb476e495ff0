/*
 * Shows audio tracks in a RecyclerView, one row per AudioData with title, thumbnail, artist and
 * duration. The caller's list is kept by reference, so its size and order drive getItemCount and
 * binding. Row taps and more-icon taps go to the AllSongsListener. A tap on the artist text starts
 * ListMusicActivity for that artist and then tells the listener. Each click handler reads the
 * holder's adapter position at tap time and checks that it is in range before indexing the list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.media.AudioData;

import artwork.ArtworkUtils;
import util.FileUtils;

import java.util.ArrayList;

public class AllSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AudioData> audioList = new ArrayList<>();
    private Context context;

    private AllSongsListener listener;

    public AllSongsAdapter(final Context context, final ArrayList<AudioData> audioList, final AllSongsListener listener) {
        // The list is stored, not copied, so later edits by the caller show up once the adapter is
        // notified.
        this.audioList = audioList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AllSongsViewHolder audioHolder = (AllSongsViewHolder) holder;

        AudioData audio = audioList.get(position);
        audioHolder.titleView.setText(audio.getDisplayName());

        // The thumbnail's target size comes from a dimension resource, converted to pixels for the
        // current screen density.
        ArtworkUtils.loadThumbnail(context, audio, audioHolder.thumbnailView, context.getResources().getDimensionPixelSize(R.dimen.list_all_thumbnail_size));
        // The artist text ends with " >"; the click handler set in the view holder opens that
        // artist's song list.
        audioHolder.artistView.setText(audio.getArtist() + " >");
        // The duration is divided by 1000 before FileUtils.formatDuration; with an integer value,
        // 215500 becomes 215 and the remainder is dropped.
        audioHolder.durationView.setText(FileUtils.formatDuration(audio.getDuration()/1000));
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new AllSongsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_all_item, parent, false));
    }

    /**
     * Inner, not static, so the click handlers can read the adapter's audioList, listener and
     * context.
     */
    class AllSongsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView thumbnailView;
        private ImageView moreView;
        private TextView durationView;

        public AllSongsViewHolder(final View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives -1 while an update is pending or the holder is
                    // detached; such taps, out-of-range positions and a null listener are all
                    // ignored.
                    if (getAdapterPosition() >= 0 && audioList.size() > getAdapterPosition() && listener != null) {
                        listener.onAudioClick(audioList.get(getAdapterPosition()));
                    }
                }
            });

            titleView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvTitle);
            artistView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvArtist);
            artistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other handlers, this one does not need a listener: the activity
                    // starts even when listener is null, and the listener is only told afterwards.
                    if (getAdapterPosition() >= 0 && audioList.size() > getAdapterPosition()) {
                        AudioData data = audioList.get(getAdapterPosition());
                        Intent intent = new Intent(context, ListMusicActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("name", data.getArtist());
                        context.startActivity(intent);
                        if(listener != null){
                            listener.onArtistClick();
                        }
                    }
                }
            });
            thumbnailView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivThumbnail);
            moreView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivMore);
            durationView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvTime);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0 && audioList.size() > getAdapterPosition() && listener != null) {
                        listener.onMoreClick(audioList.get(getAdapterPosition()));
                    }
                }
            });
        }


    }
}
