/*
 * Lays out the equalizer presets from EqualizerPreset.getPresets as selectable chips, with the
 * selected index stored in the shared Setting singleton rather than in the adapter. The
 * constructor resets a stale stored index, binding highlights the row whose position equals that
 * index, and a tap writes the new index, rebinds every row and then notifies the
 * EqualizerListener. Each method fetches the preset list again, so the count and the highlight
 * follow whatever getPresets returns at that moment.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.EqualizerPreset;
import app.data.Setting;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;

public class EqualizerPresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private EqualizerListener listener;

    public EqualizerPresetAdapter(Context context, EqualizerListener listener) {
        this.context = context;
        this.listener = listener;

        // A saved index at or past the end of the list is reset to the first preset. For example,
        // with 8 presets a saved 9 becomes 0, so the highlight and getSelectedPreset point at a
        // real entry.
        if (Setting.getInstance(null).eqPreset >= EqualizerPreset.getPresets(null).size()){
            Setting.getInstance(null).setEqPreset(0L);
        }
    }

    @Override
    public int getItemCount() {
        return EqualizerPreset.getPresets(null).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EqualizerItemHolder holder1 = (EqualizerItemHolder) holder;
        EqualizerPreset preset = EqualizerPreset.getPresets(null).get(position);

        // Short names get padded so that small chips look wider. A name of 1 or 2 characters gets
        // three spaces on each side, 3 characters get two, 4 or 5 get one, and longer names get
        // none. For example, "Pop" is shown as "  Pop  ".
        if (preset.getName().length() <= 2){
            holder1.titleView.setText("   " + preset.getName() + "   ");
        } else if (preset.getName().length() <= 3){
            holder1.titleView.setText("  " + preset.getName() + "  ");
        } else if (preset.getName().length() <= 5){
            holder1.titleView.setText(" " + preset.getName() + " ");
        } else
            holder1.titleView.setText(preset.getName());

        // eqPreset is stored as a long and is narrowed to int to compare it with the row position.
        if ((int) Setting.getInstance(null).eqPreset == position){
            holder1.titleView.setBackgroundResource(R.drawable.equalizer_settings_item_select);
        } else {
            holder1.titleView.setBackgroundResource(R.drawable.equalizer_settings_item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EqualizerItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.equalizer_item, parent, false));
    }

    public EqualizerPreset getSelectedPreset(){
        // Returns null instead of throwing when the lookup fails, for example when the stored
        // index is outside the list.
        try{
            return EqualizerPreset.getPresets(null).get((int) Setting.getInstance(null).eqPreset);
        } catch (Exception e){
            return null;
        }
    }

    class EqualizerItemHolder extends RecyclerView.ViewHolder{
        private TextViewExt titleView;

        public EqualizerItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0)
                        return;

                    // onCustomSelected fires before the new index is written, and only when the
                    // preset selected so far is named like the custom entry and the tapped row is
                    // the last one in the list.
                    if (getSelectedPreset().getName().equals(context.getString(R.string.eq_settings_custom)) && getAdapterPosition() == EqualizerPreset.getPresets(null).size() - 1){
                        if (listener != null)
                            listener.onCustomSelected();
                    }
                    // The index is saved before notifyDataSetChanged so that rebinding already
                    // highlights the new row. All rows are rebound because both the old and the
                    // new chip change background.
                    Setting.getInstance(null).setEqPreset(getAdapterPosition());
                    notifyDataSetChanged();

                    // The listener runs after the setting is saved, so it can read the new
                    // selection.
                    if (listener != null)
                        listener.onPresetSelected();
                }
            });

            titleView = (TextViewExt) itemView.findViewById(R.id.equalizer_item_tv);
        }
    }
}
