/*
 * Shows search suggestions in a RecyclerView and reports the tapped suggestion's text to a
 * SuggestionClickListener, which may be null.
 */
package lib.player.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import java.util.ArrayList;

/**
 * One row per search suggestion; a tap reports its text.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionHolder> {
    private Context context;
    private ArrayList<String> suggestions;
    private SuggestionClickListener listener;

    public SuggestionAdapter(Context context, ArrayList<String> suggestions, SuggestionClickListener listener) {
        this.context = context;
        // The list is held by reference, so a caller that changes it must call a notify method
        // before the rows show the change.
        this.suggestions = suggestions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new SuggestionHolder(LayoutInflater.from(context).inflate(R.layout.list_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        holder.textView.setText(suggestions.get(position));
    }

    class SuggestionHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        SuggestionHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.list_text_item_tv);
            textView.setTypeface(BaseTypeface.getInstance().getRegular());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or laid out
                    // again, so the check keeps get from being called with -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onSuggestionClick(suggestions.get(position));
                    }
                }
            });
        }
    }
}
