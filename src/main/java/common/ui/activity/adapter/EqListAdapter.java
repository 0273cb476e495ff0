/*
 * Binds the caller's list of equalizer presets to text rows and hands the tapped preset to an
 * OnEqSelectListener. The adapter keeps the list reference itself, so the caller's later changes
 * show after refresh.
 */
package common.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.EqualizerPreset;
import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import java.util.List;

/**
 * One row per equalizer preset, showing its name; a tap reports the preset.
 */
public class EqListAdapter extends RecyclerView.Adapter<EqListAdapter.EqHolder> {
    private Context context;
    private List<EqualizerPreset> presets;
    private OnEqSelectListener listener;

    /**
     * The listener may be null; taps then do nothing.
     */
    public EqListAdapter(Context context, List<EqualizerPreset> presets, OnEqSelectListener listener) {
        this.context = context;
        this.presets = presets;
        this.listener = listener;
    }

    /**
     * The list is the shared preset list, so a redraw shows presets added to it since.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    @Override
    public EqHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        return new EqHolder(LayoutInflater.from(context).inflate(R.layout.list_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EqHolder holder, int position) {
        holder.nameView.setText(presets.get(position).getName());
    }

    class EqHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        EqHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.list_text_item_tv);
            // The typeface is set once per holder, since every row uses the same one.
            nameView.setTypeface(BaseTypeface.getInstance().getRegular());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolved at tap time, so a recycled row reports the preset it now shows;
                    // NO_POSITION means the row is being removed or laid out, and the tap is
                    // dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onSelect(presets.get(position));
                    }
                }
            });
        }
    }
}
