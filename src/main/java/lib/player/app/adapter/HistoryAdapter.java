/*
 * Binds watched videos to list_video_item rows: thumbnail, title and description. A tap on the row
 * sends its position to onOpen and a tap on the action icon sends it to onDelete. The adapter
 * keeps the caller's list and never removes rows itself, so a delete shows only after the listener
 * changes the list and notifies.
 */
package lib.player.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import common.media.base.data.model.VideoInfo;

import java.util.ArrayList;

/**
 * Rows of watched videos: a tap on the row opens the video, a tap on its close icon deletes it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    private Context context;
    private ArrayList<VideoInfo> items;
    private HistoryItemListener listener;

    /**
     * The last argument is false at the only call and changes nothing.
     */
    public HistoryAdapter(Context context, ArrayList<VideoInfo> items, HistoryItemListener listener, boolean flag) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same layout as VideoAdapter, so the two adapters give its views different roles.
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.list_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        VideoInfo video = items.get(position);
        holder.titleView.setText(video.getTitle());
        // The description fills the view that VideoAdapter uses for the duration.
        holder.descriptionView.setText(video.getDescription());
        Glide.with(context).load(video.getThumbnail())
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.ext_ic_youtube))
                .into(holder.thumbnailView);
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView titleView;
        private TextView descriptionView;

        HistoryHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.list_video_item_ivThumbnail);
            titleView = itemView.findViewById(R.id.list_video_item_tvTitle);
            descriptionView = itemView.findViewById(R.id.list_video_item_tvDes);
            titleView.setTypeface(BaseTypeface.getInstance().getRegular());
            descriptionView.setTypeface(BaseTypeface.getInstance().getRegular());
            ImageView deleteView = itemView.findViewById(R.id.list_video_item_ivAction);
            // Set once per holder, since the delete icon is the same on every row.
            deleteView.setImageResource(R.drawable.ic_close_white_48dp);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so after earlier rows are deleted the tap still reports
                    // where the row stands now; NO_POSITION taps are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onOpen(position);
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        // Reports only the position; removal is up to the listener.
                        listener.onDelete(position);
                    }
                }
            });
        }
    }
}
