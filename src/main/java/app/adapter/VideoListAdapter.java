/*
 * Lists videos, each with a thumbnail, a name and a line showing duration and size, and passes
 * taps on to a VideoActionListener. A thumbnail loads from the item's URI when it has one,
 * otherwise from its file path. Row taps report the adapter position, while more-button taps
 * report the VideoItem itself. The play icon's visibility is the same for all rows, set by the
 * flag given at construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import util.FileUtils;
import util.Logger;
import model.VideoItem;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private VideoActionListener listener;
    /**
     * Applied when each view holder is created, not at bind time.
     */
    private boolean showPlayIcon = true;

    public VideoListAdapter(Context context, ArrayList<VideoItem> videos, VideoActionListener listener, boolean showPlayIcon){
        this.videos = videos;
        this.context = context;
        this.listener = listener;
        this.showPlayIcon = showPlayIcon;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        VideoItem videoItem = videos.get(i);
        videoViewHolder.titleView.setText(videoItem.getName());
        // The URI takes priority over the path when both are present, and the URI is also written
        // to the log.
        if(videoItem.getUri() != null){
            Logger.log(videoItem.getUri().toString());
            Glide.with(context).load(videoItem.getUri()).into(videoViewHolder.thumbnail);

        } else {
            Glide.with(context).load(videoItem.getPath()).into(videoViewHolder.thumbnail);
        }
        // Duration in milliseconds is divided with long arithmetic before narrowing to int
        // seconds, e.g. 125000 ms gives 125. The size is formatted separately and joined with " -
        // ".
        videoViewHolder.infoView.setText(FileUtils.formatDuration((int)(videoItem.getDuration()/1000L)) + " - " + FileUtils.formatSize(videoItem.getSize()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_video_item, viewGroup, false));
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView titleView;
        private TextView infoView;
        private ImageView moreButton;
        private ImageView playIcon;

        public VideoViewHolder(View v){
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Negative positions and positions beyond the current list are ignored, so the
                    // listener never receives an index outside the list.
                    int pos = getAdapterPosition();
                    if(pos < 0){
                        return;
                    }
                    if(videos.size() <= pos){
                        return;
                    }
                    if(listener != null){
                        // Only the index is passed, so the listener has to look it up in the same
                        // list.
                        listener.onVideoClick(pos);
                    }
                }
            });
            moreButton = v.findViewById(R.id.activity_video_item_ivMore);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if(pos < 0){
                        return;
                    }
                    if(videos.size() <= pos){
                        return;
                    }
                    if(listener != null){
                        listener.onVideoMoreClick(videos.get(pos));
                    }
                }
            });
            thumbnail = v.findViewById(R.id.activity_video_item_ivThumbnail);
            titleView = v.findViewById(R.id.activity_video_item_tvName);
            infoView = v.findViewById(R.id.activity_video_item_tvInfo);
            playIcon = v.findViewById(R.id.activity_video_item_ivPlay);
            // Visibility is set once per holder, because every row shares the same flag.
            if(showPlayIcon){
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.GONE);
            }
            moreButton = v.findViewById(R.id.activity_video_item_ivMore);
        }
    }
}
