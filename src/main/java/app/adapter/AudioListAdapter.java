/*
 * Shows a list of history entries as rows with artwork, display name and a formatted timestamp,
 * and reports taps back by position through a VideoItemClickListener. The adapter keeps the list
 * reference the caller passes in, so getItemCount and binding always read the caller's current
 * contents. Every row comes from one layout. Each holder wires a tap on the whole row to
 * onVideoClick and a tap on its more icon to onVideoMoreClick, and both pass the adapter position
 * rather than the item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import artwork.ArtworkUtils;
import app.data.HistoryItem;
import util.FileUtils;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The empty initial list is replaced by the constructor argument, so a null argument there
     * would make getItemCount throw.
     */
    private ArrayList<HistoryItem> audioItems = new ArrayList<>();
    private Context context;
    private VideoItemClickListener listener;

    public AudioListAdapter(Context context, ArrayList<HistoryItem> visibleVideos,
                            VideoItemClickListener listener) {
        this.audioItems = visibleVideos;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return audioItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only AudioItemHolder rows.
        AudioItemHolder holder1 = (AudioItemHolder) holder;
        HistoryItem historyItem = audioItems.get(position);
        AudioData audioData = historyItem.getAudioData();
        // An entry without audio data still gets a row, with a generic song icon and an empty
        // title, so a recycled row does not keep the previous item's image and name.
        if (audioData != null) {
            ArtworkUtils.loadThumbnail(context, audioData, holder1.iconView, context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size));
            holder1.titleView.setText(audioData.getDisplayName());
        } else {
            holder1.iconView.setImageResource(R.drawable.ext_ic_song);
            holder1.titleView.setText("");
        }
        // The timestamp is set for every row, whether or not audio data was found.
        holder1.descriptionView.setText(FileUtils.formatDate(historyItem.getTime(), "yyyy-MM-dd hh:mm:ss"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_normal_item, parent, false));
    }

    class AudioItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView, moreView;
        private TextView titleView;
        private TextView descriptionView;

        public AudioItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is negative while the holder is not bound to a position, for
                    // example during a removal, so such taps are ignored.
                    if (getAdapterPosition() < 0)
                        return;

                    // The size check drops a tap whose position is no longer in the list, and with
                    // no listener the tap does nothing.
                    if (audioItems.size() > getAdapterPosition() && listener != null){
                        listener.onVideoClick(getAdapterPosition());
                    }
                }
            });

            titleView = (TextView) itemView.findViewById(R.id.row_normal_item_tvTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.row_normal_item_tvDes);
            iconView = (ImageView) itemView.findViewById(R.id.row_normal_item_ivIcon);
            moreView = (ImageView) itemView.findViewById(R.id.row_normal_item_ivMore);
            // The more icon uses the same position checks as the row tap but reports
            // onVideoMoreClick instead.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0)
                        return;

                    if (audioItems.size() > getAdapterPosition() && listener != null){
                        listener.onVideoMoreClick(getAdapterPosition());
                    }
                }
            });
            moreView.setImageResource(R.drawable.ext_ic_more_preset);
        }
    }
}
