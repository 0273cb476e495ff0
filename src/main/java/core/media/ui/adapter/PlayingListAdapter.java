/*
 * Binds the queue's PlaylistItem rows and reports taps, check toggles and drag starts to an
 * ItemListener. currentPosition and playing choose which row is highlighted and whether its
 * visualizer runs; both are read only while binding. The holder resolves its row at tap time and
 * checks it against the live list before calling out.
 */
package core.media.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.view.VisualizerFake;

import core.media.ui.model.PlaylistItem;

import java.util.ArrayList;

/**
 * Rows of the floating player's queue: title and description, a check mark, a drag handle, and
 * the visualizer on the current row while it plays.
 */
public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.PlayingHolder> {
    private Context context;
    private ArrayList<PlaylistItem> items;
    private ItemListener listener;
    /**
     * Starts at 0, so the first row is highlighted until a caller sets another.
     */
    private int currentPosition = 0;
    private boolean playing = false;

    public PlayingListAdapter(Context context, ArrayList<PlaylistItem> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Neither setter notifies the adapter; the change shows only once the affected rows are
     * rebound.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PlayingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayingHolder(LayoutInflater.from(context).inflate(R.layout.activity_playing_list_item, parent, false));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull final PlayingHolder holder, int position) {
        PlaylistItem item = items.get(position);
        holder.nameView.setText(item.getVideoInfo().getTitle());
        holder.artistView.setText(item.getVideoInfo().getDescription());
        // Both branches set every styled view, because holders are recycled: without the else
        // branch, a view that once showed the current row would keep its violet text and running
        // visualizer.
        if (currentPosition == position) {
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.playing_list_violet));
            holder.artistView.setTextColor(ContextCompat.getColor(context, R.color.playing_list_violet));
            holder.visualizerView.setVisibility(View.VISIBLE);
            // On the current row the visualizer shows even when paused, but animates only while
            // playing.
            holder.visualizerView.setRunning(playing);
        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white70));
            holder.artistView.setTextColor(ContextCompat.getColor(context, R.color.white50));
            holder.visualizerView.setVisibility(View.GONE);
            holder.visualizerView.setRunning(false);
        }
        holder.selectView.setImageResource(item.isChecked() ? R.drawable.playing_list_ic_selected : R.drawable.playing_list_ic_unselected);
        // The listener is set again at each bind and captures this holder, so the drag starts at
        // once on ACTION_DOWN, with no long press needed.
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle's own touch handling
                // still runs.
                return false;
            }
        });
    }

    class PlayingHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView artistView;
        private ImageView selectView;
        private ImageView dragView;
        private VisualizerFake visualizerView;

        PlayingHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.activity_playing_list_item_tvName);
            artistView = itemView.findViewById(R.id.activity_playing_list_item_tvArtist);
            selectView = itemView.findViewById(R.id.activity_playing_list_item_ivSelect);
            dragView = itemView.findViewById(R.id.activity_playing_list_item_ivDrag);
            visualizerView = itemView.findViewById(R.id.activity_playing_list_item_vf);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lower bound excludes NO_POSITION (-1) and the upper bound excludes
                    // positions past the live list's end.
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < items.size() && listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < items.size() && listener != null) {
                        // The adapter only reports the toggle; the listener has to change the
                        // item's check state and rebind the row.
                        listener.onCheckToggle(getAdapterPosition());
                    }
                }
            });
        }
    }
}
