/*
 * Binds VideoItem rows: title, duration, a tick for the selected state and a thumbnail loaded by
 * Glide. A tap sends the row's position and its bounds in the list to an OnItemClickListener. The
 * adapter never changes a row's selected state; whoever handles the tap has to update the
 * VideoItem and notify the adapter.
 */
package lib.media.common.adapter;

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

import lib.media.common.model.VideoItem;

import java.util.ArrayList;

/**
 * Rows of videos with a tick mark for the selected ones; a tap reports the row.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private Context context;
    private ArrayList<VideoItem> items;
    private OnItemClickListener listener;

    public VideoAdapter(Context context, ArrayList<VideoItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.list_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoItem item = items.get(position);
        holder.titleView.setText(item.getVideo().getTitle());
        holder.durationView.setText(item.getVideo().getDuration());
        // The tick follows the item's state at bind time only, so a changed VideoItem shows after
        // its row is rebound.
        holder.checkView.setImageResource(item.isSelected() ? R.drawable.alarm_ic_selected : R.drawable.alarm_ic_unselect);
        // Glide is tied to the context and shows the placeholder until the thumbnail loads;
        // loading into the same view again makes Glide drop the recycled row's earlier request.
        Glide.with(context).load(item.getVideo().getThumbnail())
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.ext_ic_youtube))
                .into(holder.thumbnailView);
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView titleView;
        private TextView durationView;
        private ImageView checkView;

        VideoHolder(final View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.list_video_item_ivThumbnail);
            titleView = itemView.findViewById(R.id.list_video_item_tvTitle);
            // The duration goes into the layout's description text, which HistoryAdapter fills
            // with the description instead.
            durationView = itemView.findViewById(R.id.list_video_item_tvDes);
            // The layout's action icon serves as the tick here and as the delete icon in
            // HistoryAdapter.
            checkView = itemView.findViewById(R.id.list_video_item_ivAction);
            titleView.setTypeface(BaseTypeface.getInstance().getRegular());
            durationView.setTypeface(BaseTypeface.getInstance().getRegular());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        // getX and getY are the row's offsets inside the list, in pixels, and
                        // width and height its measured size, so the listener gets the row's
                        // bounds at tap time.
                        listener.onItemClick(position, itemView.getX(), itemView.getY(), itemView.getWidth(), itemView.getHeight());
                    }
                }
            });
        }
    }
}
