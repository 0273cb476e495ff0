/*
 * Shows the play queue, with each row giving a track's name and artist, a selection mark, a drag
 * handle and a visualizer. The caller sets the playing index and state, and binding uses them to
 * highlight the current row and run its visualizer. Row and selection taps report the adapter
 * position, a press on the drag handle hands the holder to the listener to start a drag, and
 * moveItem reorders the shared list to match.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.view.VisualizerFake;

import model.PlayingItem;

import java.util.ArrayList;
import java.util.Collections;

public class PlayingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PlayingItem> items = new ArrayList<>();
    private Context context;
    private PlayingListListener listener;
    /**
     * Position of the highlighted row; the setters do not notify the adapter, so rows change only
     * when they are rebound.
     */
    private int playingIndex = 0;
    private boolean playing = false;

    public PlayingListAdapter(Context context, ArrayList<PlayingItem> items, PlayingListListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setPlayingIndex(int index) {
        this.playingIndex = index;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlayingHolder playingHolder = (PlayingHolder) holder;
        PlayingItem item = items.get(position);
        AudioData audioData = item.getAudioData();
        playingHolder.nameView.setText(audioData.getDisplayName());
        // Falls back to the album when the artist is null or empty.
        playingHolder.artistView.setText(!TextUtils.isEmpty(audioData.getArtist()) ?
                audioData.getArtist() : audioData.getAlbum());

        if (playingIndex == position) {
            playingHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.playing_list_violet));
            playingHolder.artistView.setTextColor(ContextCompat.getColor(context, R.color.playing_list_violet));
            playingHolder.visualizerView.setVisibility(View.VISIBLE);
            playingHolder.visualizerView.setRunning(playing);
        } else {
            playingHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white70));
            playingHolder.artistView.setTextColor(ContextCompat.getColor(context, R.color.white50));
            playingHolder.visualizerView.setVisibility(View.GONE);
            playingHolder.visualizerView.setRunning(false);
        }

        // Replaced on every bind, so the callback always gets the holder now showing this row.
        playingHolder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onDragStart(holder);
                    }
                }
                // Returning false leaves the touch unconsumed, so other handling of the press
                // still happens.
                return false;
            }
        });

        if (item.isSelected()) {
            playingHolder.selectView.setImageResource(R.drawable.playing_list_ic_selected);
        } else {
            playingHolder.selectView.setImageResource(R.drawable.playing_list_ic_unselected);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayingHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_playing_list_item, parent, false));
    }

    /**
     * Adjacent swaps shift the items between the two positions by one. Example: moving 1 to 3 in
     * [A,B,C,D] gives [A,C,B,D] then [A,C,D,B]. Equal positions swap nothing, out-of-range ones
     * throw IndexOutOfBoundsException, and playingIndex is left unchanged.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        // Tells the RecyclerView about the move so it animates the row instead of rebinding the
        // whole list.
        notifyItemMoved(fromPosition, toPosition);
    }

    class PlayingHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView artistView;
        private ImageView selectView;
        private ImageView dragView;
        private VisualizerFake visualizerView;

        public PlayingHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the row has no adapter position yet or is being
                    // removed; the upper bound covers a list that shrank after binding.
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < items.size() && listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            nameView = itemView.findViewById(R.id.activity_playing_list_item_tvName);
            artistView = itemView.findViewById(R.id.activity_playing_list_item_tvArtist);
            selectView = itemView.findViewById(R.id.activity_playing_list_item_ivSelect);
            dragView = itemView.findViewById(R.id.activity_playing_list_item_ivDrag);

            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0 && items.size() > getAdapterPosition() && listener != null) {
                        listener.onSelectClick(getAdapterPosition());
                    }
                }
            });

            visualizerView = itemView.findViewById(R.id.activity_playing_list_item_vf);
        }
    }
}
