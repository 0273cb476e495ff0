/*
 * Lists recent search terms followed by one trailing clear row, using view type 0 for terms and 1
 * for the clear row. Tapping a term hands its string to the SearchTermListener. Tapping clear
 * empties the list in place, rebinds, and overwrites searchRecent.txt in the app's files directory
 * with the JSON of a new RecentSearchList. The list is the reference the caller passed in, so
 * clearing it also empties the caller's list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import model.RecentSearchList;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> recentSearches = new ArrayList<>();
    private Context context;
    private SearchTermListener listener;

    public RecentSearchAdapter(Context context, ArrayList<String> recentSearches,
                               SearchTermListener listener) {
        this.recentSearches = recentSearches;
        this.context = context;
        this.listener = listener;
    }

    // One extra row at the end holds the "clear" entry
    @Override
    public int getItemCount() {
        // The clear row appears only when there are terms. For example, 0 terms give 0 rows and 3
        // terms give 4 rows, with the clear row at position 3.
        return recentSearches.size() > 0 ? recentSearches.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the count is the number of terms plus one, the only position that reaches type 1
        // is the one just past the last term.
        if (position < recentSearches.size())
            return 0;
        else return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The clear row has nothing to bind.
        if (getItemViewType(position) == 0){
            RecentItemHolder holder1 = (RecentItemHolder) holder;
            holder1.titleView.setText(recentSearches.get(position));

            // Only the first term shows the divider line above it.
            if (position == 0){
                holder1.topLine.setVisibility(View.VISIBLE);
            } else {
                holder1.topLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new RecentItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recent_item, parent, false));
        else return new ClearRecentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recent_item_clear, parent, false));
    }

    class ClearRecentHolder extends RecyclerView.ViewHolder{

        public ClearRecentHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0)
                        return;

                    // The list is cleared before notifying, so getItemCount returns 0 and the
                    // clear row disappears together with the terms.
                    recentSearches.clear();
                    notifyDataSetChanged();

                    // The saved history is overwritten with an empty list object so that it
                    // matches what is now shown.
                    File file = new File(context.getFilesDir().getPath() + "/searchRecent.txt");
                    FileUtils.writeFile(file, new Gson().toJson(new RecentSearchList()));
                }
            });

            TextViewExt iv = (TextViewExt) itemView.findViewById(R.id.search_recent_item_clear_iv);
        }
    }

    class RecentItemHolder extends RecyclerView.ViewHolder {
        private TextViewExt titleView;
        private View topLine;

        public RecentItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0)
                        return;

                    // The size check makes sure the position still maps to a term.
                    if (recentSearches.size() > getAdapterPosition()){

                        if (listener != null)
                            listener.onSearchTermSelected(recentSearches.get(getAdapterPosition()));
                    }
                }
            });

            titleView = (TextViewExt) itemView.findViewById(R.id.search_recent_item_tvTitle);
            topLine = itemView.findViewById(R.id.search_recent_item_topLine);
        }
    }
}
